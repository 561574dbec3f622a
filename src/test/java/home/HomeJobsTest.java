/*
 * Exercises the home screen end to end, one job per test, each starting from MainActivity. A test
 * first builds a HomeHarness through open, which starts the SiteStub server, stores its address as
 * the app's domain and writes both row switches. The test then opens the home screen and steps the
 * main looper with idleUntil until the fragment's adapters show the expected state. Checks read
 * the rows and cards, the toasts the harness collects, Coil's memory cache, SiteScraper.cache and
 * the Room movie table. Every test closes its harness with try-with-resources, so the server is
 * stopped even when an assertion fails.
 */
package home;

import static home.HomeHarness.app;
import static home.HomeHarness.headers;
import static home.HomeHarness.movies;
import static home.HomeHarness.row;
import static home.HomeHarness.rowsLoaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;

import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

import app.home.CacheItem;
import app.home.MainBrowseFragment;
import app.home.SettingsItem;

import coil.Coil;
import coil.memory.MemoryCache;

import com.example.tvapp.data.local.MovieEntity;
import com.example.tvapp.model.Movie;

import java.util.Arrays;
import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import scraper.SiteScraper;

/** Jobs 3-6 of the home screen, each from MainActivity against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HomeJobsTest {

    /**
     * The order matters: the HomeHarness constructor points the outside addresses before anything
     * touches the lazily created application. storeDomain then calls app(), which creates
     * TvApplication. The switches are committed before startHome, so the first row build already
     * sees them.
     */
    static HomeHarness open(boolean hot, boolean popular) throws Exception {
        HomeHarness host = new HomeHarness();
        host.storeDomain();
        HomeHarness.setRowSwitches(hot, popular);
        return host;
    }

    @Test
    public void homeRowsFollowTheSwitchesAndGetTmdbPosters() throws Exception {
        try (HomeHarness host = open(false, false)) {
            MainBrowseFragment home = host.startHome();
            // With both switches off, only the four category rows are expected, with the settings
            // row last.
            assertEquals(Arrays.asList("영화", "드라마", "예능", "애니", "설정"), headers(home));
            ObjectAdapter settings = row(home, "설정").getAdapter();
            // The settings row is expected to hold exactly this pair in this order: SettingsItem
            // at 0 and CacheItem at 1.
            assertTrue(settings.get(0) instanceof SettingsItem && settings.get(1) instanceof CacheItem);
            // The failure message is built before idleUntil runs. It therefore lists the titles
            // that had no poster when waiting began, not when the timeout hit.
            assertTrue("TMDB posters missing: " + HomeHarness.withoutPoster(home), host.idleUntil(() -> HomeHarness.postersFilled(home), 60_000));
            // The cards' posters are loaded from the stand-in's image address.
            MemoryCache images = Coil.imageLoader(app()).getMemoryCache();
            // The prefix follows from pointAppAt, which set TmdbApi.imageBaseUrl to base + "/t/p".
            // One matching Coil memory-cache key shows that at least one poster was fetched from
            // the stub server and decoded.
            assertTrue(host.idleUntil(() -> images.getKeys().stream().anyMatch(k -> k.getKey().startsWith(host.base + "/t/p/w500/")), 30_000));

            // The switches turned on (settings screen) and the home screen shown again.
            HomeHarness.setRowSwitches(true, true);
            // Pausing and resuming the same activity is how the test reproduces returning from the
            // settings screen. It then waits for seven headers with the settings row last before
            // checking their order.
            host.current.pause().resume();
            assertTrue(host.idleUntil(() -> headers(home).size() == 7 && rowsLoaded(home), 60_000));
            assertEquals(Arrays.asList("오늘의 핫업데이트", "영화", "드라마", "예능", "애니", "인기영상", "설정"), headers(home));
            assertTrue("TMDB posters missing: " + HomeHarness.withoutPoster(home), host.idleUntil(() -> HomeHarness.postersFilled(home), 60_000));
        }
    }

    /**
     * Paging rule: selecting a card outside the last five must not load more, while selecting one
     * of the last five must append the next page to that same row.
     */
    @Test
    public void selectingOneOfTheLastFiveCardsAppendsThePage() throws Exception {
        try (HomeHarness host = open(false, false)) {
            MainBrowseFragment home = host.startHome();
            ListRow movies = row(home, "영화");
            ObjectAdapter cards = movies.getAdapter();
            int firstPage = cards.size();
            // cards.size() - 6 is the sixth card from the end, just outside the last five. For a
            // 20-card page that is index 14, and the row must stay at 20.
            select(home, movies, cards.size() - 6);
            // A condition that never holds makes idleUntil simply run the looper for about one
            // second; its false result is ignored on purpose.
            host.idleUntil(() -> false, 1_000);
            assertEquals(firstPage, cards.size());

            // The last index lies inside the last five, so the row is expected to grow past
            // firstPage within 30 s.
            select(home, movies, cards.size() - 1);
            assertTrue(host.idleUntil(() -> cards.size() > firstPage, 30_000));
            List<String> titles = new java.util.ArrayList<>();
            for (int i = 0; i < cards.size(); i++) titles.add(((Movie) cards.get(i)).getTitle());
            // If the distinct count equals the size, no title appears twice across page 1 and page
            // 2.
            assertEquals("page 2 brings new titles", titles.size(), titles.stream().distinct().count());
            // pageByRow is keyed by the row's position in rowsAdapter, and one append takes it
            // from 1 to 2.
            assertEquals(2, home.pageByRow.get(home.rowsAdapter.indexOf(movies)));
        }
    }

    /**
     * Calls the fragment's selection listener directly with the card and its row, passing null for
     * both view holders, as leanback does when a card gets focus.
     */
    static void select(MainBrowseFragment home, ListRow row, int index) {
        home.getOnItemViewSelectedListener().onItemSelected(null, row.getAdapter().get(index), null, row);
    }

    @Test
    public void searchShowsResultsOrToastAndBackRestoresTheRows() throws Exception {
        try (HomeHarness host = open(false, false)) {
            MainBrowseFragment home = host.startHome();
            ObjectAdapter homeRows = home.getAdapter();
            // Each row's card count before any search; it is compared after the second search to
            // prove that no hidden home row paged meanwhile.
            List<Integer> homeSizes = headers(home).stream().map(h -> row(home, h).getAdapter().size()).toList();

            // A query of spaces only must neither close the dialog nor replace the rows adapter,
            // so the dialog is dismissed by the test itself.
            AlertDialog dialog = search(home, "   ");
            assertTrue("an empty query keeps the dialog open", dialog.isShowing());
            assertSame(homeRows, home.getAdapter());
            dialog.dismiss();

            search(home, "파도");
            // Results arrive as a new adapter holding a single row, so reference inequality plus a
            // size of 1 marks the switch.
            assertTrue(host.idleUntil(() -> home.getAdapter() != homeRows && home.getAdapter().size() == 1, 30_000));
            String header = headers(home).get(0);
            // The expected header embeds the results row's own card count; row() matches headers
            // by prefix, so "'파도'" finds it.
            assertEquals("'파도' 검색 결과 (" + row(home, "'파도'").getAdapter().size() + "개)", header);
            for (Movie movie : movies(home)) assertTrue(movie.getTitle().contains("파도"));

            // Back goes through the activity's dispatcher. It must bring back the very same
            // adapter object and disable searchBackCallback, so a later back press is no longer
            // taken by the search.
            home.requireActivity().getOnBackPressedDispatcher().onBackPressed();
            assertSame(homeRows, home.getAdapter());
            assertFalse(home.searchBackCallback.isEnabled());

            // The results row's last card selected as leanback selects it (as it selected the first
            // of the two '파도' results): the results stay, and no hidden home row pages.
            search(home, "의");
            assertTrue(host.idleUntil(() -> home.getAdapter() != homeRows && home.getAdapter().size() == 1, 30_000));
            List<String> results = movies(home).stream().map(Movie::getTitle).toList();
            // At least five results are needed so that the last card falls within the last five,
            // the case that pages a home row.
            assertTrue(results.size() >= 5);
            select(home, row(home, "'의'"), results.size() - 1);
            // Three seconds of stepping give a wrongly started page load time to change either the
            // results or a home row.
            host.idleUntil(() -> false, 3_000);
            assertEquals(results, movies(home).stream().map(Movie::getTitle).toList());
            home.requireActivity().getOnBackPressedDispatcher().onBackPressed();
            assertEquals(homeSizes, headers(home).stream().map(h -> row(home, h).getAdapter().size()).toList());

            // A query with no matches is expected to show exactly this toast and leave the home
            // adapter in place.
            search(home, "없는제목xyz");
            assertTrue(host.idleUntil(() -> host.toasts.contains("'없는제목xyz' 검색 결과가 없습니다"), 30_000));
            assertSame(homeRows, home.getAdapter());
        }
    }

    /** The user clicks the search orb, types the query and presses the dialog's search button. */
    static AlertDialog search(MainBrowseFragment home, String query) {
        // Each call clicks the search orb, so a new dialog is shown; getLatestAlertDialog then
        // returns that new one rather than an earlier dismissed dialog.
        home.getTitleViewAdapter().getSearchAffordanceView().performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(query);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    /**
     * The cache card needs confirmation: cancelling must change nothing, while confirming clears
     * SiteScraper.cache and the stored movies, shows a toast and reloads the rows.
     */
    @Test
    public void cacheCardClearsOnConfirmOnlyAndReloads() throws Exception {
        try (HomeHarness host = open(false, false)) {
            MainBrowseFragment home = host.startHome();
            // Waits until Room holds one stored movie per home card, so the counts compared after
            // cancelling start from a complete table.
            assertTrue(host.idleUntil(() -> storedMovies().size() == movies(home).size(), 60_000));
            ListRow settings = row(home, "설정");
            ObjectAdapter homeRows = home.getAdapter();
            // A marker entry shows whether the clear reaches SiteScraper.cache.
            SiteScraper.cache.put("home-test-entry", "kept until cleared");
            // Stored rows with lastUpdated below this instant were written by the first load; rows
            // at or after it can only come from the reload.
            long beforeClear = System.currentTimeMillis();

            clickCacheCard(home, settings).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            host.idleUntil(() -> false, 1_000);
            assertSame(homeRows, home.getAdapter());
            assertTrue(SiteScraper.cache.containsKey("home-test-entry"));
            // After cancelling, every card still has its old stored row. For example, 40 cards
            // must leave 40 rows older than beforeClear.
            assertEquals(movies(home).size(), storedMovies().stream().filter(m -> m.getLastUpdated() < beforeClear).count());
            assertTrue(host.toasts.isEmpty());

            clickCacheCard(home, settings).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertTrue(host.idleUntil(() -> host.toasts.contains("에피소드 캐시가 삭제되었습니다"), 30_000));
            // Rows written before the clear are gone (the reload may already be storing new ones).
            assertTrue(storedMovies().stream().allMatch(m -> m.getLastUpdated() >= beforeClear));
            assertFalse(SiteScraper.cache.containsKey("home-test-entry"));
            // The reload must end with a new adapter, distinct from homeRows, that again has the
            // settings row last.
            assertTrue(host.idleUntil(() -> home.getAdapter() != null && home.getAdapter() != homeRows && rowsLoaded(home), 60_000));
        }
    }

    static AlertDialog clickCacheCard(MainBrowseFragment home, ListRow settings) {
        // Passes the CacheItem singleton as the clicked item in the settings row, the way leanback
        // reports a click on that card.
        home.getOnItemViewClickedListener().onItemClicked(null, CacheItem.INSTANCE, null, settings);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @SuppressWarnings("unchecked")
    static List<MovieEntity> storedMovies() {
        try {
            // From Java, runBlocking takes a lambda that receives the continuation c and passes it
            // to the suspending DAO call. The result comes back as Object, hence the cast.
            return (List<MovieEntity>) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                    (scope, c) -> app().getAppDatabase().movieDao().getAllMovies(c));
        } catch (InterruptedException e) {
            // runBlocking declares InterruptedException, and this helper is used inside lambdas
            // that cannot throw it, so the exception is wrapped.
            throw new RuntimeException(e);
        }
    }
}
