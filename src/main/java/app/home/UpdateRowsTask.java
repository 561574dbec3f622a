/*
 * Swaps refreshed Movie objects into rows where they have already been placed. For each movie it
 * builds a title_id key, looks up the row and item position recorded in the fragment's
 * pendingItems map, and replaces that item in the row's ArrayObjectAdapter with a one-item change
 * notice. Mode 0 finds the row through the fragment's rowsAdapter; any other mode uses
 * pendingAdapter. Movies with no recorded position, rows that are missing or not array-backed, and
 * item positions past the end of the row are skipped.
 */
package app.home;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

import com.example.tvapp.model.Movie;

import java.util.LinkedHashMap;
import java.util.List;

import kotlin.Pair;

public final class UpdateRowsTask implements Runnable {
    /**
     * 0 picks rowsAdapter; every other value picks pendingAdapter.
     */
    public final int mode;
    public final List movies;
    public final MainBrowseFragment fragment;

    public UpdateRowsTask(List movies, MainBrowseFragment fragment, int mode) {
        this.mode = mode;
        this.movies = movies;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        MainBrowseFragment fragment = this.fragment;
        Iterable movies = this.movies;
        // "제목_ID" 키로 저장된 위치를 찾아 해당 행의 항목을 교체
        switch (mode) {
            case 0:
                for (Movie movie : (Iterable<Movie>) movies) {
                    LinkedHashMap pendingItems = fragment.pendingItems;
                    // A null title becomes an empty string: title "Up" with id 7 gives "Up_7", and
                    // a null title with id 7 gives "_7". The key must match the way pendingItems
                    // was filled, or the lookup misses.
                    String titleKey = "";
                    StringBuilder keyBuilder = new StringBuilder();
                    String title = movie.getTitle();
                    if (title != null) {
                        titleKey = title;
                    }
                    keyBuilder.append(titleKey);
                    keyBuilder.append("_");
                    keyBuilder.append(movie.getId());
                    Pair position = (Pair) pendingItems.get(keyBuilder.toString());
                    if (position != null) {
                        // The Pair holds the row index first and the item index second.
                        int rowIndex = ((Number) position.getFirst()).intValue();
                        int itemIndex = ((Number) position.getSecond()).intValue();
                        ArrayObjectAdapter rowsAdapter = fragment.rowsAdapter;
                        ArrayObjectAdapter itemsAdapter = null;
                        // The recorded row index must lie within the rows adapter, because get is
                        // called here without a bounds check.
                        Object rowItem = rowsAdapter != null ? rowsAdapter.get(rowIndex) : null;
                        ListRow listRow = rowItem instanceof ListRow ? (ListRow) rowItem : null;
                        ObjectAdapter adapter = listRow != null ? listRow.getAdapter() : null;
                        if (adapter instanceof ArrayObjectAdapter) {
                            itemsAdapter = (ArrayObjectAdapter) adapter;
                        }
                        if (itemsAdapter != null) {
                            // Only the upper bound is checked: an index at or beyond the row's
                            // current size skips this movie.
                            if (itemIndex < itemsAdapter.size()) {
                                itemsAdapter.replace(itemIndex, movie);
                                // The change covers exactly one position, so only that card is
                                // rebound.
                                itemsAdapter.notifyArrayItemRangeChanged(itemIndex, 1);
                            }
                        }
                    }
                }
                return;
            default:
                for (Movie movie : (Iterable<Movie>) movies) {
                    LinkedHashMap pendingItems = fragment.pendingItems;
                    String titleKey = "";
                    StringBuilder keyBuilder = new StringBuilder();
                    String title = movie.getTitle();
                    if (title != null) {
                        titleKey = title;
                    }
                    keyBuilder.append(titleKey);
                    keyBuilder.append("_");
                    keyBuilder.append(movie.getId());
                    Pair position = (Pair) pendingItems.get(keyBuilder.toString());
                    if (position != null) {
                        int rowIndex = ((Number) position.getFirst()).intValue();
                        int itemIndex = ((Number) position.getSecond()).intValue();
                        // Same lookup as mode 0, but against pendingAdapter, the home rows adapter
                        // that the paging listener also indexes.
                        ArrayObjectAdapter pendingAdapter = fragment.pendingAdapter;
                        ArrayObjectAdapter itemsAdapter = null;
                        Object rowItem = pendingAdapter != null ? pendingAdapter.get(rowIndex) : null;
                        ListRow listRow = rowItem instanceof ListRow ? (ListRow) rowItem : null;
                        ObjectAdapter adapter = listRow != null ? listRow.getAdapter() : null;
                        if (adapter instanceof ArrayObjectAdapter) {
                            itemsAdapter = (ArrayObjectAdapter) adapter;
                        }
                        if (itemsAdapter != null) {
                            if (itemIndex < itemsAdapter.size()) {
                                itemsAdapter.replace(itemIndex, movie);
                                itemsAdapter.notifyArrayItemRangeChanged(itemIndex, 1);
                            }
                        }
                    }
                }
                return;
        }
    }
}
