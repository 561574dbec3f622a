package playback

import android.content.Intent
import android.os.Looper
import com.example.tvapp.WebViewActivity
import com.example.tvapp.ui.PlaybackActivity
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import com.example.tvapp.TvApplication
import com.example.tvapp.data.local.AppDatabase
import com.example.tvapp.data.local.DomainRepository
import com.sun.net.httpserver.HttpServer
import home.HomeHarness
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import scraper.SiteScraper
import stubs.SiteStub
import tmdb.TmdbApi
import java.net.CookieHandler
import java.net.URI
import java.time.Duration
import java.util.concurrent.ConcurrentHashMap

/**
 * The host's part for the playback tests: the stand-in, the app's outside addresses pointed at it,
 * and the main looper (with its clock) run while ExoPlayer's and Room's threads work. The request
 * headers the stand-in receives are read through java.net.CookieHandler, which HttpURLConnection
 * hands every request's headers. Use with @LazyApplication(ON), so the settings come first.
 */
class PlaybackHarness : AutoCloseable {
    val server: HttpServer = SiteStub.start(0)
    val base: String = SiteStub.baseUrl(server)

    /** Request headers by the request's path and query. */
    val requests = ConcurrentHashMap<String, Map<String, List<String>>>()

    /** The outside addresses as they were, put back by close(). */
    private val saved = listOf(TmdbApi.baseUrl, DomainRepository.BACKUP_INFO_URL, DomainRepository.FALLBACK_DOMAIN, SiteScraper.baseUrl, TmdbApi.imageBaseUrl)

    init {
        HomeHarness.pointAppAt(base)
        DomainRepository.FALLBACK_DOMAIN = base
        SiteScraper.baseUrl = base
        CookieHandler.setDefault(object : CookieHandler() {
            override fun get(uri: URI, headers: Map<String, List<String>>): Map<String, List<String>> {
                requests[uri.rawPath + (uri.rawQuery?.let { "?$it" } ?: "")] = HashMap(headers)
                return emptyMap()
            }

            override fun put(uri: URI, headers: Map<String, List<String>>) {}
        })
    }

    val app: TvApplication get() = RuntimeEnvironment.getApplication() as TvApplication
    val db: AppDatabase get() = app.appDatabase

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

    /** PlaybackActivity with the extras PlaybackFallback.openPlaybackActivity gives it. */
    fun playback(video: String, subtitle: String? = null, episodeId: String = "", referer: String? = null, original: String? = null): ActivityController<PlaybackActivity> {
        val intent = Intent(app, PlaybackActivity::class.java).putExtra("VideoUrl", video).putExtra("EpisodeId", episodeId)
        subtitle?.let { intent.putExtra("SubtitleUrl", it) }
        referer?.let { intent.putExtra("RefererUrl", it) }
        original?.let { intent.putExtra("OriginalUrl", it) }
        return Robolectric.buildActivity(PlaybackActivity::class.java, intent).setup()
    }

    /** WebViewActivity with the extras PlaybackFallback.launchFallback gives it. */
    fun webView(url: String, episodeId: String): ActivityController<WebViewActivity> {
        val intent = Intent(app, WebViewActivity::class.java).putExtra("url", url).putExtra("episodeId", episodeId).putExtra("refererUrl", base)
        return Robolectric.buildActivity(WebViewActivity::class.java, intent).setup()
    }

    /** The mp4 address a play page's player_aaaa names, as the page's extraction script finds it. */
    fun playerUrl(page: String): String =
        Regex(""""url":"([^"]+)"""").find(java.net.URL(page).readText())!!.groupValues[1].replace("\\/", "/")

    fun header(path: String, name: String): String? = requests[path]?.entries?.firstOrNull { it.key.equals(name, true) }?.value?.firstOrNull()

    override fun close() {
        TmdbApi.baseUrl = saved[0]
        DomainRepository.BACKUP_INFO_URL = saved[1]
        DomainRepository.FALLBACK_DOMAIN = saved[2]
        SiteScraper.baseUrl = saved[3]
        TmdbApi.imageBaseUrl = saved[4]
        CookieHandler.setDefault(null)
        server.stop(0)
    }
}
