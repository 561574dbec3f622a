package app.home;

import android.view.View;

import androidx.leanback.widget.Presenter;

/**
 * Simple ViewHolder for non-movie rows.
 */
public final class SimpleViewHolder extends Presenter.ViewHolder {
    /**
     * Holds only the root view. ClearCachePresenter uses it because that card's content is fixed
     * at creation.
     */
    public SimpleViewHolder(View view) {
        super(view);
    }
}
