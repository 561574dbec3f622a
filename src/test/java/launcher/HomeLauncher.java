/*
 * Runs the app's real launch path for a person and prints what the home screen ends up showing.
 * main runs the single run method through JUnitCore so that RobolectricTestRunner sets up the
 * Android environment, and its exit status reports whether run passed. run builds SplashActivity
 * with a launcher intent and, on each idleUntil step, moves to whatever activity the app started.
 * It waits until the home rows and every poster are in, or 120 s pass, then prints each row, its
 * cards and the collected toasts.
 */
package launcher;

import android.content.Intent;

import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

import app.home.CacheItem;
import app.home.MainBrowseFragment;
import app.home.SettingsItem;

import com.example.tvapp.SplashActivity;
import com.example.tvapp.model.Movie;

import home.HomeHarness;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The start command (run-app.sh): starts the stand-in, stores its address as the app's domain,
 * launches the app from SplashActivity under Robolectric the way Android would, and prints the
 * home screen's rows (header, then each card) and the toasts. Not a test: its name keeps it out of
 * the surefire run.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HomeLauncher {
    public static void main(String[] args) {
        // The property has to be set before runClasses creates the Robolectric runner, which reads
        // it at start-up.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(HomeLauncher.class);
        result.getFailures().forEach(f -> System.out.println("FAILED: " + f.getTrace()));
        // Exit status 0 on success and 1 otherwise, so a calling script can check the result.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        try (HomeHarness host = new HomeHarness()) {
            System.out.println("stand-in: " + host.base);
            host.storeDomain();
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            host.current = Robolectric.buildActivity(SplashActivity.class, launch).setup();
            // The condition has side effects: each 50 ms step also follows any newly started
            // activity, which is how Splash hands over to MainActivity.
            boolean shown = host.idleUntil(() -> {
                try {
                    host.followStartedActivities();
                } catch (ClassNotFoundException e) {
                    throw new RuntimeException(e);
                }
                MainBrowseFragment home = host.fragment();
                return HomeHarness.rowsLoaded(home) && HomeHarness.postersFilled(home);
            }, 120_000);
            MainBrowseFragment home = host.fragment();
            // Three outcomes: MainActivity never reached, rows and posters complete, or rows shown
            // while some posters were still missing at the timeout.
            System.out.println(home == null ? "home screen not reached" : shown ? "home screen:" : "home screen (posters still loading):");
            ObjectAdapter rows = home == null ? null : home.getAdapter();
            for (int r = 0; rows != null && r < rows.size(); r++) {
                ListRow row = (ListRow) rows.get(r);
                System.out.println("[" + row.getHeaderItem().getName() + "]");
                for (int c = 0; c < row.getAdapter().size(); c++) System.out.println("  " + card(row.getAdapter().get(c)));
            }
            for (String toast : host.toasts) System.out.println("toast: " + toast);
            if (host.toasts.isEmpty()) System.out.println("toasts: none");
        }
    }

    /**
     * Movies print their title and TMDB poster path (null when missing); the two settings cards
     * get fixed labels and anything else prints through String.valueOf.
     */
    static String card(Object item) {
        if (item instanceof Movie) {
            Movie movie = (Movie) item;
            return movie.getTitle() + "  (poster " + movie.getTmdbPosterPath() + ")";
        }
        if (item instanceof SettingsItem) return "설정 (settings card)";
        if (item instanceof CacheItem) return "캐시 삭제 (cache card)";
        return String.valueOf(item);
    }
}
