/*
 * Checks two rules of the home rows without starting an activity. The first is which category
 * pairs CategoryFilter's TODAY and POPULAR predicates match, applied to SiteScraper's category
 * list. The second is how UpdateRowsTask writes detailed movies into the row and column slots
 * recorded in MainBrowseFragment.pendingItems, and which adapter it writes to for each mode. The
 * fragment is constructed directly and its rowsAdapter, pendingAdapter and pendingItems fields are
 * filled by hand.
 */
package home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;

import app.home.MainBrowseFragment;
import app.home.CategoryFilter;
import app.home.UpdateRowsTask;

import com.example.tvapp.model.Movie;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Pair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import scraper.SiteScraper;

/** The rules the home rows rest on: which rows the switches drop, and where TMDB results land. */
@RunWith(RobolectricTestRunner.class)
public class HomeRulesTest {

    /**
     * Only the id and the title are set; the other seventeen constructor arguments are null.
     */
    static Movie movie(long id, String title) {
        return new Movie(id, title, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    }

    @Test
    public void movieFilterDropsOnlyItsOwnCategory() {
        assertTrue(CategoryFilter.Companion.getTODAY_FILTER().invoke(new Pair<>("오늘의 핫업데이트", "hot")));
        // The match is on the exact header, so a trailing space is enough to make it fail.
        assertFalse(CategoryFilter.Companion.getTODAY_FILTER().invoke(new Pair<>("오늘의 핫업데이트 ", "hot")));
        assertFalse(CategoryFilter.Companion.getPOPULAR_FILTER().invoke(new Pair<>("영화", "100")));

        // The scraper's list is copied because removeIf changes the list it runs on.
        List<Pair<String, String>> categories = new ArrayList<>(SiteScraper.INSTANCE.getCategories());
        categories.removeIf(CategoryFilter.Companion.getTODAY_FILTER()::invoke);
        categories.removeIf(CategoryFilter.Companion.getPOPULAR_FILTER()::invoke);
        List<String> names = new ArrayList<>();
        for (Pair<String, String> category : categories) names.add(category.getFirst());
        assertEquals(Arrays.asList("영화", "드라마", "예능", "애니"), names);
    }

    @Test
    public void updateRowsTaskPutsResultsIntoTheirRecordedSlots() {
        MainBrowseFragment fragment = new MainBrowseFragment();
        Movie up = movie(7, "Up"), untitled = movie(8, null), other = movie(9, "Other");
        ArrayObjectAdapter cards = new ArrayObjectAdapter();
        cards.addAll(0, Arrays.asList(up, untitled, other));
        // Both adapters start with the same three instances, so the identity checks show which
        // adapter a mode wrote to.
        fragment.rowsAdapter = new ArrayObjectAdapter();
        fragment.rowsAdapter.add(new ListRow(new HeaderItem(0, "영화"), cards));
        ArrayObjectAdapter pendingCards = new ArrayObjectAdapter();
        pendingCards.addAll(0, Arrays.asList(up, untitled, other));
        fragment.pendingAdapter = new ArrayObjectAdapter();
        fragment.pendingAdapter.add(new ListRow(new HeaderItem(0, "영화"), pendingCards));
        // Each slot is Pair(row index, card index). The "Gone_10" slot points at index 5 of a
        // three-card row.
        fragment.pendingItems.put("Up_7", new Pair<>(0, 0));
        fragment.pendingItems.put("_8", new Pair<>(0, 1));
        fragment.pendingItems.put("Gone_10", new Pair<>(0, 5));

        Movie upDetails = movie(7, "Up"), untitledDetails = movie(8, null);
        Movie unrecorded = movie(11, "Other"), stale = movie(10, "Gone");
        // Id 11 has no recorded key and Gone_10's slot is past the row's end, so both must be
        // skipped without changing the size or throwing.
        new UpdateRowsTask(Arrays.asList(upDetails, untitledDetails, unrecorded, stale), fragment, 0).run();
        // Key "title_id" ("_id" without a title); no slot or a slot past the row's end changes nothing.
        assertSame(upDetails, cards.get(0));
        assertSame(untitledDetails, cards.get(1));
        assertSame(other, cards.get(2));
        assertEquals(3, cards.size());
        assertSame("mode 0 leaves the staged rows alone", up, pendingCards.get(0));

        // Mode 1 writes into pendingAdapter instead, which mode 0 left alone.
        new UpdateRowsTask(Arrays.asList(upDetails), fragment, 1).run();
        assertSame(upDetails, pendingCards.get(0));
    }
}
