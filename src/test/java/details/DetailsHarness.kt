package details

import android.content.Intent
import android.os.Looper
import com.example.tvapp.DetailsActivity
import com.example.tvapp.TvApplication
import com.example.tvapp.data.local.DomainRepository
import com.example.tvapp.data.local.MovieRepository
import com.example.tvapp.model.Movie
import com.sun.net.httpserver.HttpServer
import home.HomeHarness
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import scraper.SiteScraper
import stubs.SiteStub
import java.time.Duration

/**
 * The host's part for the details tests: the stand-in with the app's outside addresses pointed at
 * it (use with @LazyApplication(ON), so this runs before TvApplication.onCreate), cards as the
 * home rows list them, DetailsActivity started as a card click starts it, and the main looper run
 * while the app's worker threads talk to the stand-in.
 */
class DetailsHarness : AutoCloseable {
    val server: HttpServer = SiteStub.start(0)
    val base: String = SiteStub.baseUrl(server)

    init {
        HomeHarness.pointAppAt(base)
        DomainRepository.FALLBACK_DOMAIN = base
        SiteScraper.baseUrl = base
    }

    val app: TvApplication get() = RuntimeEnvironment.getApplication() as TvApplication

    /** The card of a site title (by its vod id), from the category pages the home rows read. */
    fun card(category: String, siteId: String): Movie = (1..3).asSequence()
        .flatMap { page -> runBlocking { SiteScraper.fetchPage(page, 8, category) } }
        .first { MovieRepository.programIdOf(it) == siteId }

    /** What MainItemListener does on a card click. */
    fun open(movie: Movie): ActivityController<DetailsActivity> =
        Robolectric.buildActivity(DetailsActivity::class.java, Intent(app, DetailsActivity::class.java).putExtra("movie", movie)).setup()

    fun openLoaded(movie: Movie): DetailsActivity {
        val activity = open(movie).get()
        check(idleUntil { activity.movieLoaded }) { "details did not load" }
        return activity
    }

    /** Runs the main looper in steps of its clock (20 ms) next to 20 ms of real time until done holds. */
    fun idleUntil(timeoutMs: Long = 30_000, stepMs: Long = 20, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs))
            if (done()) return true
            if (System.currentTimeMillis() > end) return false
            Thread.sleep(20)
        }
    }

    /** The next activity the app started, once it has started one. */
    fun nextStarted(): Intent {
        val shadowApp = shadowOf(app)
        check(idleUntil { shadowApp.peekNextStartedActivity() != null }) { "no activity started" }
        return shadowApp.nextStartedActivity
    }

    fun lastToast(): String? = ShadowToast.getTextOfLatestToast()

    override fun close() = server.stop(0)
}
