package home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Toast;

import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

import app.core.VersionCheckAction;
import app.home.MainBrowseFragment;

import com.example.tvapp.MainActivity;
import com.example.tvapp.R;
import com.example.tvapp.TvApplication;
import com.example.tvapp.data.local.AppDatabase;
import com.example.tvapp.data.local.DomainRepository;
import com.example.tvapp.model.Movie;
import com.sun.net.httpserver.HttpServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import stubs.SiteStub;
import tmdb.TmdbApi;

/**
 * The host's part for the home tests and the start command: starts the stand-in, points the app's
 * outside addresses at it, runs the main looper (and its clock) while the app's worker threads
 * talk to the stand-in, starts the activities the app asks for, and reads what the home screen
 * shows. Use with @LazyApplication(ON), so the settings are in place before TvApplication.onCreate.
 */
public final class HomeHarness implements AutoCloseable {
    public final HttpServer server;
    public final String base;
    public final List<String> toasts = new ArrayList<>();
    public ActivityController<? extends Activity> current;

    public HomeHarness() throws Exception {
        server = SiteStub.start(0);
        base = SiteStub.baseUrl(server);
        pointAppAt(base);
    }

    /**
     * One setting per outside address the app has (TMDB and its images, backup info page, update
     * server). The Room singleton of an earlier run in this JVM is dropped, so the new application
     * opens its own.
     */
    public static void pointAppAt(String base) {
        TmdbApi.baseUrl = base + "/3";
        TmdbApi.imageBaseUrl = base + "/t/p";
        DomainRepository.BACKUP_INFO_URL = base + "/backup-info.html";
        VersionCheckAction.setVersionJsonUrl(base + "/version.json");
        ReflectionHelpers.setStaticField(AppDatabase.class, "INSTANCE", null);
    }

    public static TvApplication app() {
        return (TvApplication) RuntimeEnvironment.getApplication();
    }

    /** Stores the stand-in's address as the app's domain through the app's DomainRepository. */
    public void storeDomain() throws InterruptedException {
        DomainRepository repository = app().getDomainRepository();
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> repository.saveDomain(base, c));
    }

    public static void setRowSwitches(boolean hot, boolean popular) {
        app().getSharedPreferences("tvapp_prefs", 0).edit()
                .putBoolean("show_hot_update", hot).putBoolean("show_popular", popular).commit();
    }

    /** MainActivity as the home screen opens, once its rows (settings row last) are in. */
    public MainBrowseFragment startHome() {
        current = Robolectric.buildActivity(MainActivity.class).setup();
        MainBrowseFragment fragment = fragment();
        if (!idleUntil(() -> rowsLoaded(fragment), 60_000)) throw new AssertionError("home rows did not load: " + toasts);
        return fragment;
    }

    public MainBrowseFragment fragment() {
        if (current == null || !(current.get() instanceof MainActivity)) return null;
        return (MainBrowseFragment) ((MainActivity) current.get()).getSupportFragmentManager().findFragmentById(R.id.main_browse_fragment);
    }

    /**
     * Runs the main looper in 50 ms steps of its clock next to 50 ms of real time, so the app's
     * worker threads and its posted/delayed main-thread work both go on, until done holds.
     */
    public boolean idleUntil(BooleanSupplier done, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            collectToasts();
            if (done.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** What Android does when the app starts an activity: pause the current one, create, start and resume the new one, stop (and destroy if finishing) the old. */
    @SuppressWarnings("unchecked")
    public void followStartedActivities() throws ClassNotFoundException {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null || next.getComponent() == null) return;
        ActivityController<? extends Activity> previous = current;
        if (previous != null) previous.pause();
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        current = Robolectric.buildActivity(type, next).setup();
        if (previous != null) {
            previous.stop();
            if (previous.get().isFinishing()) previous.destroy();
        }
    }

    void collectToasts() {
        List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (int i = toasts.size(); i < shown.size(); i++) {
            toasts.add(ReflectionHelpers.getField(Shadow.extract(shown.get(i)), "text"));
        }
    }

    public static boolean rowsLoaded(MainBrowseFragment fragment) {
        ObjectAdapter rows = fragment == null ? null : fragment.getAdapter();
        if (rows == null || rows.size() == 0) return false;
        Object last = rows.get(rows.size() - 1);
        return last instanceof ListRow && "설정".equals(((ListRow) last).getHeaderItem().getName());
    }

    /** Every card of the movie rows carries its TMDB poster. */
    public static boolean postersFilled(MainBrowseFragment fragment) {
        List<Movie> movies = movies(fragment);
        return !movies.isEmpty() && movies.stream().allMatch(m -> m.getTmdbPosterPath() != null);
    }

    public static List<String> withoutPoster(MainBrowseFragment fragment) {
        List<String> titles = new ArrayList<>();
        for (Movie movie : movies(fragment)) if (movie.getTmdbPosterPath() == null) titles.add(movie.getTitle());
        return titles;
    }

    public static List<Movie> movies(MainBrowseFragment fragment) {
        List<Movie> movies = new ArrayList<>();
        ObjectAdapter rows = fragment.getAdapter();
        for (int r = 0; rows != null && r < rows.size(); r++) {
            ObjectAdapter cards = ((ListRow) rows.get(r)).getAdapter();
            for (int c = 0; c < cards.size(); c++) if (cards.get(c) instanceof Movie) movies.add((Movie) cards.get(c));
        }
        return movies;
    }

    public static List<String> headers(MainBrowseFragment fragment) {
        List<String> headers = new ArrayList<>();
        ObjectAdapter rows = fragment.getAdapter();
        for (int r = 0; rows != null && r < rows.size(); r++) headers.add(((ListRow) rows.get(r)).getHeaderItem().getName());
        return headers;
    }

    public static ListRow row(MainBrowseFragment fragment, String header) {
        ObjectAdapter rows = fragment.getAdapter();
        for (int r = 0; r < rows.size(); r++) {
            ListRow row = (ListRow) rows.get(r);
            if (row.getHeaderItem().getName().startsWith(header)) return row;
        }
        return null;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
