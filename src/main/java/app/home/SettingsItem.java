/*
 * Shared marker object placed in a row; clicking it opens the settings screen.
 */
package app.home;

public final class SettingsItem {
    public static final SettingsItem INSTANCE = new SettingsItem();
}
