package app.home;

import androidx.leanback.widget.HeaderItem;

/**
 * HeaderItem for a browse row.
 */
public final class RowHeaderItem extends HeaderItem {
    /**
     * id and name go straight to HeaderItem; the id identifies the row's header.
     */
    public RowHeaderItem(long id, String name) {
        super(id, name);
    }
}
