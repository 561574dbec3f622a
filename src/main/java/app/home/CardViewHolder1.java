package app.home;

import android.view.View;

import androidx.leanback.widget.Presenter;

/**
 * Plain holder for the settings card. It adds no state to the base holder.
 */
public final class CardViewHolder1 extends Presenter.ViewHolder {
    public CardViewHolder1(View view) {
        super(view);
    }
}
