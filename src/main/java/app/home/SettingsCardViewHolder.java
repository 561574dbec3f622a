/*
 * Holder for the settings card view, adding nothing to the base holder.
 */
package app.home;

import android.view.View;

import androidx.leanback.widget.Presenter;

public final class SettingsCardViewHolder extends Presenter.ViewHolder {
    public SettingsCardViewHolder(View view) {
        super(view);
    }
}
