/*
 * Wraps a given view as a Leanback row-header ViewHolder with no added state.
 */
package app.home;

import android.view.View;

import androidx.leanback.widget.RowHeaderPresenter;

/**
 * ViewHolder for row headers.
 */
public final class RowHeaderViewHolder extends RowHeaderPresenter.ViewHolder {
    public RowHeaderViewHolder(View view) {
        super(view);
    }
}
