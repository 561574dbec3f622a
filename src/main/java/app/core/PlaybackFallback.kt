/*
 * Decides whether a play request opens in the native player or falls back to the web page.
 * resolvePlaybackUrl either takes a stored mp4 link as it is or scrapes the page for one. It opens
 * PlaybackActivity when that gives an mp4 with a subtitle or with a readable file name, and
 * WebViewActivity otherwise. openFallbackActivity lets the player send a failed URL back to the
 * web view.
 */
package app.core

import android.content.Intent
import com.example.tvapp.DetailsActivity
import com.example.tvapp.WebViewActivity
import com.example.tvapp.ui.PlaybackActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.regex.Pattern
import scraper.SiteScraper
import scraper.VideoUrlScraper

/** 재생 실패 시 WebView 폴백 처리 */
object PlaybackFallback {

    /**
     * Matches a file-name stem of 60 or more letters, digits, underscores or hyphens; for example,
     * "ep01" fails to match.
     */
    private val LONG_TOKEN_NAME = Pattern.compile("^[A-Za-z0-9_-]{60,}$")

    @JvmStatic
    fun openFallbackActivity(
        context: PlaybackActivity,
        originalUrl: String,
        episodeId: String,
        savedPosition: Long
    ) {
        // The extra keys here are lower camel case, while the player's are capitalized; each
        // activity reads its own spelling.
        val fallbackIntent = Intent(context, WebViewActivity::class.java).apply {
            putExtra("url", originalUrl)
            putExtra("fromFallback", true)
            putExtra("refererUrl", SiteScraper.baseUrl)

            // Left out when empty or zero, so the web view only gets an episode id and position
            // that mean something.
            if (episodeId.isNotEmpty()) {
                putExtra("episodeId", episodeId)
            }

            if (savedPosition > 0) {
                putExtra("savedPosition", savedPosition)
            }

            // CLEAR_TOP reuses a WebViewActivity already in the task and closes anything stacked
            // above it.
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        }
        context.startActivity(fallbackIntent)
    }

    suspend fun resolvePlaybackUrl(request: PlayRequest) {
        val url = request.url
        // An mp4 stored by an earlier play is taken as it is, with the site as Referer.
        // Scraping runs on IO; each launch switches back to Main.
        val direct = url.lowercase().endsWith(".mp4")
        // A direct link never carries a subtitle, since its second value is null.
        val result = if (direct) Pair(url, null) else SiteScraper.runFetcher<Pair<String?, String?>>(VideoUrlScraper(url, null))

        val playbackUrl = result.first
        val subtitleUrl = result.second

        // The mp4 check here also covers scraper output, so an HLS or empty result goes to the web
        // page.
        if (playbackUrl.isNullOrEmpty() || !playbackUrl.lowercase().endsWith(".mp4")) {
            withContext(Dispatchers.Main) {
                launchFallback(request, url)
            }
            return
        }

        if (!subtitleUrl.isNullOrEmpty()) {
            withContext(Dispatchers.Main) {
                openPlaybackActivity(request, playbackUrl, subtitleUrl)
            }
        } else if (playbackUrl.lowercase().endsWith(".mp4") && !LONG_TOKEN_NAME.matcher(
                playbackUrl.substringAfterLast("/").substringBefore(".")
            ).matches()
        ) {
            // File names that are not long opaque tokens can be played directly
            val played = if (direct) PlayRequest(request.context as DetailsActivity, SiteScraper.baseUrl, request.episodeId, request.savedPosition, url) else request
            withContext(Dispatchers.Main) {
                openPlaybackActivity(played, playbackUrl, subtitleUrl)
            }
        } else {
            // Reached only when there is no subtitle and the name is a long token, for example a
            // 64-character stem.
            withContext(Dispatchers.Main) {
                launchFallback(request, url)
            }
        }
    }

    /** Opens the mp4 (and its subtitle, if any) in PlaybackActivity. */
    fun openPlaybackActivity(request: PlayRequest, videoUrl: String, subtitleUrl: String?) {
        val intent = Intent(request.context, PlaybackActivity::class.java).apply {
            putExtra("VideoUrl", videoUrl)
            putExtra("SubtitleUrl", subtitleUrl)
            putExtra("EpisodeId", request.episodeId)
            putExtra("InitialPosition", request.savedPosition)
            // When the request has no referer or original URL of its own, the request URL fills
            // in.
            putExtra("RefererUrl", request.refererUrl ?: request.url)
            putExtra("OriginalUrl", request.originalUrl ?: request.url)
        }
        request.context.startActivity(intent)
    }

    /** Opens the page itself in WebViewActivity. */
    fun launchFallback(request: PlayRequest, url: String) {
        val intent = Intent(request.context, WebViewActivity::class.java).apply {
            putExtra("url", url)
            putExtra("episodeId", request.episodeId)
            // Unlike openFallbackActivity, this path sends the saved position even when it is
            // zero.
            putExtra("refererUrl", request.refererUrl ?: SiteScraper.baseUrl)
            putExtra("savedPosition", request.savedPosition)
        }
        request.context.startActivity(intent)
    }
}
