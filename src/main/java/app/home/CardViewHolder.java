/*
 * Keeps the poster and title views created with the card next to its container, so binding can
 * reach them without searching the view tree.
 */
package app.home;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

public final class CardViewHolder extends Presenter.ViewHolder {
    public final ImageView poster;
    public final TextView title;

    public CardViewHolder(FrameLayout container, ImageView poster, TextView title) {
        super(container);
        this.poster = poster;
        this.title = title;
    }
}
