/*
 * Saves a settings switch to SharedPreferences each time it is toggled. mode picks the key, and
 * target is the SettingsActivity used only to open the "tvapp_prefs" file. The checked state is
 * written as a boolean, so the stored value follows the switch's latest state, and nothing is read
 * back here.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.widget.CompoundButton;

import com.example.tvapp.SettingsActivity;
import kotlin.jvm.internal.Intrinsics;

/**
 * Mode 0 stores "show_hot_update", mode 1 stores "show_popular"; any other mode does nothing.
 */
public final class SettingsCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

    public final int mode;
    /**
     * Declared as KeyEvent.Callback but cast to SettingsActivity in modes 0 and 1, so any other
     * object throws ClassCastException on the first toggle.
     */
    public final KeyEvent.Callback target;

    public SettingsCheckedChangeListener(KeyEvent.Callback target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        int mode = this.mode;
        KeyEvent.Callback target = this.target;
        switch (mode){
            case 0:
                SettingsActivity settingsActivity = (SettingsActivity) target;
                Intrinsics.checkNotNullParameter(settingsActivity, "this$0");
                // Both toggles write the same "tvapp_prefs" file in MODE_PRIVATE. apply()
                // returns before the write reaches disk.
                SharedPreferences sharedPreferences = settingsActivity.getSharedPreferences("tvapp_prefs", Context.MODE_PRIVATE);
                Intrinsics.checkNotNullExpressionValue(sharedPreferences, "getSharedPreferences(...)");
                sharedPreferences.edit().putBoolean("show_hot_update", isChecked).apply();
                return;
            // Same steps as mode 0; only the key differs.
            case 1:
                SettingsActivity activity = (SettingsActivity) target;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                SharedPreferences preferences = activity.getSharedPreferences("tvapp_prefs", Context.MODE_PRIVATE);
                Intrinsics.checkNotNullExpressionValue(preferences, "getSharedPreferences(...)");
                preferences.edit().putBoolean("show_popular", isChecked).apply();
                return;
            // Unknown modes ignore the change and write nothing.
            default:
                return;
        }
    }
}
