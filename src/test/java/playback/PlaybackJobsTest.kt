/*
 * Exercises PlaybackActivity and WebViewActivity against the SiteStub server. Each test gets a
 * fresh PlaybackHarness in setUp, whose close in tearDown restores the outside addresses, unsets
 * the CookieHandler and stops the server. Activities are built with the extras the app's own
 * launch code would give them, and idleUntil steps the main looper while ExoPlayer and Room work
 * on their own threads. Results are read from the Player API, from request headers captured by the
 * harness, from Robolectric's WebView and activity shadows, and from Room DAOs called through
 * runBlocking.
 */
package playback

import android.view.KeyEvent
import android.view.View
import androidx.media3.common.C
import androidx.media3.common.MimeTypes
import androidx.media3.common.Player
import app.ui.VideoUrlCallback
import com.example.tvapp.R
import com.example.tvapp.WebViewActivity
import com.example.tvapp.data.local.EpisodeEntity
import com.example.tvapp.data.local.MovieEntity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

/** Jobs 9 (PlaybackActivity) and 10 (WebViewActivity) against the stand-in. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class PlaybackJobsTest {
    /**
     * Assigned in setUp before every test, so no state carries over between tests.
     */
    private lateinit var h: PlaybackHarness

    @Before fun setUp() { h = PlaybackHarness() }

    @After fun tearDown() { h.close() }

    @Test
    fun mp4WithSubtitleIsPreparedAsMergedSourceWithRefererHeaders() {
        // The play page is passed as the referer; the headers checked below are derived from it.
        val page = "${h.base}/vod/play/id/101/sid/1/nid/1.html"
        val activity = h.playback("${h.base}/cdn/101/1.mp4", "${h.base}/cdn/101/1.srt", "101_1", referer = page).get()
        val player = activity.player!!

        // Readiness alone is not enough: the wait also requires a text track group, which appears
        // only once the subtitle has been merged with the video.
        assertTrue(h.idleUntil { player.playbackState == Player.STATE_READY && player.currentTracks.groups.any { it.type == C.TRACK_TYPE_TEXT } })
        // Runs the looper another 500 ms before the track checks below.
        h.idleUntil(500) { false }
        val groups = player.currentTracks.groups
        assertTrue(groups.any { it.type == C.TRACK_TYPE_VIDEO })
        val text = groups.first { it.type == C.TRACK_TYPE_TEXT }
        assertEquals(MimeTypes.APPLICATION_SUBRIP, text.getTrackFormat(0).sampleMimeType)
        assertTrue(text.isSelected)
        assertNull(player.playerError)
        // The Referer is the passed page's scheme and host, the Origin the same without the slash.
        for (path in listOf("/cdn/101/1.mp4", "/cdn/101/1.srt")) {
            // header() matches the name case-insensitively and returns the first value recorded
            // for that exact path; both the video and the subtitle request must carry these
            // headers.
            assertEquals("http://127.0.0.1/", h.header(path, "Referer"))
            assertEquals("http://127.0.0.1", h.header(path, "Origin"))
        }

        // D-pad: right/left seek 10 s (not below 0), centre pauses and plays.
        val start = player.currentPosition
        // The key event is null, so the activity is expected to act on the key code alone.
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null)
        // The clip plays on between the two reads, so the seek may land a few ms later.
        assertTrue(player.currentPosition - start in 10_000L..10_500L)
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null)
        // Two left presses from about +10 s: for example, 10,200 − 10,000 = 200 after the first,
        // and the second is clamped at 0 instead of going to −9,800.
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null)
        assertEquals(0, player.currentPosition)
        // Playing must have resumed before the centre key is tested, otherwise the first press
        // could not be seen as a pause.
        assertTrue(h.idleUntil { player.isPlaying })
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, null)
        assertFalse(player.playWhenReady)
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, null)
        assertTrue(player.playWhenReady)
        // Menu -> "재생속도" -> 1.5x; the subtitle button's dialog turns the text track off.
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, null)
        // Two dialogs follow each other: item 0 of the menu opens the speed list, and item 4 of
        // that list is expected to be 1.5x.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4)
        assertEquals(1.5f, player.playbackParameters.speed)
        activity.findViewById<View>(R.id.btn_subtitle).performClick()
        // Item 0 of the subtitle dialog is expected to disable the text track type rather than
        // pick another track.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        assertTrue(C.TRACK_TYPE_TEXT in player.trackSelectionParameters.disabledTrackTypes)
    }

    @Test
    fun aSignedVideoUrlIsPlayedAsGivenAndRightSeeksBeforeTheDurationIsKnown() {
        // A server that takes the connection and never answers, so the duration stays unknown.
        val silent = java.net.ServerSocket(0)
        // The query holds both a literal + and an encoded %2B; they must reach the player
        // unchanged, not re-encoded or decoded.
        val signed = "http://127.0.0.1:${silent.localPort}/cdn/102/1.mp4?token=a+b%2Bc"
        val activity = h.playback(signed, episodeId = "102_1").get()
        val player = activity.player!!
        assertEquals(signed, player.currentMediaItem!!.localConfiguration!!.uri.toString())
        assertEquals(C.TIME_UNSET, player.duration)
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null)
        // No media has loaded, so the position is exactly 0 + 10,000; this shows the right key
        // seeks even while the duration is TIME_UNSET.
        assertEquals(10_000, player.currentPosition)
        silent.close()
        // The WebView player keeps a signed CDN address as it is too.
        val web = h.webView("${h.base}/vod/play/id/105/sid/1/nid/1.html", "").get()
        // The same signed query must survive WebViewActivity's openUrl unchanged.
        web.openUrl("https://video.b-cdn.net/v/1.mp4?token=a+b%2Bc")
        assertEquals("https://video.b-cdn.net/v/1.mp4?token=a+b%2Bc", web.currentUrl)
    }

    @Test
    fun positionOver5sIsSavedOnPauseAndStopAndResumedOnTheNextStart() {
        val video = "${h.base}/cdn/102/1.mp4"
        // The movie row for id 102 is stored before playback starts.
        runBlocking { h.db.movieDao().insertMovie(MovieEntity("102", "마지막 기차를 기다리는 사람들 (2019)", "영화", null, null, "${h.base}/vod/detail/id/102.html", null)) }
        val first = h.playback(video, episodeId = "102_1")
        val player = first.get().player!!
        assertTrue(h.idleUntil { player.playbackState == Player.STATE_READY })
        // 8 s is past the 5 s threshold that saving on pause requires.
        player.seekTo(8_000)
        assertTrue(h.idleUntil { player.currentPosition >= 8_000 })
        first.pause()
        assertTrue(h.idleUntil { history("102_1") != null })
        // The stored position is at least 8,000 ms; the second start must reach it through a seek,
        // not by playing from 0.
        val saved = history("102_1")!!.lastPosition
        assertTrue(saved >= 8_000)
        first.stop().destroy()

        val secondStart = h.playback(video, episodeId = "102_1")
        val second = secondStart.get().player!!
        // From 0 the clock could not reach the saved position within these 3 s of real time.
        assertTrue(h.idleUntil(3_000) { second.currentPosition >= saved })
        // While it plays, the progress task (every 7 s) saves a movie id's position under its
        // stripped key, where the details screen reads it.
        assertTrue(h.idleUntil(stepMs = 200) { runBlocking { h.app.movieRepository.getMovieLastPosition("102") } >= saved })
        secondStart.pause().stop().destroy()

        // A series id is stored under its stripped key; the row keeps the played id.
        val series = h.playback(video, episodeId = "201_drama_3")
        val seriesPlayer = series.get().player!!
        assertTrue(h.idleUntil { seriesPlayer.playbackState == Player.STATE_READY })
        // 6 s again clears the 5 s threshold.
        seriesPlayer.seekTo(6_000)
        assertTrue(h.idleUntil { seriesPlayer.currentPosition >= 6_000 })
        series.pause().stop()
        assertTrue(h.idleUntil { history("201") != null })
        assertEquals("201_drama_3", history("201")!!.videoId)
        assertNull(history("201_drama_3"))
    }

    @Test
    fun playerErrorOnANonMp4SourceRetriesThenOpensWebViewWithTheOriginalUrl() {
        val original = "${h.base}/vod/play/id/107/sid/1/nid/1.html"
        // An HTML embed page given as the video makes the player fail; OriginalUrl is what the
        // fallback must open.
        val controller = h.playback("${h.base}/embed/107/1.html", episodeId = "107_1", original = original)
        val started = shadowOf(h.app)

        // Waits up to 60 s because the player runs every retry before it falls back to
        // WebViewActivity.
        assertTrue(h.idleUntil(60_000) { started.peekNextStartedActivity() != null })
        // nextStartedActivity takes the intent off the queue, whereas peekNextStartedActivity
        // above only looked at it.
        val next = started.nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, next.component!!.className)
        assertEquals(original, next.getStringExtra("url"))
        assertEquals("107_1", next.getStringExtra("episodeId"))
        // The count ends one past maxRetries, and the activity finishes after starting the
        // fallback.
        assertEquals(controller.get().maxRetries + 1, controller.get().retryCount)
        assertTrue(controller.get().isFinishing)
    }

    @Test
    fun webViewGivenADirectCdnMp4SavesItAsTheEpisodesVideoUrl() {
        val page = "${h.base}/vod/play/id/105/sid/1/nid/1.html"
        // The episode row must exist beforehand so that a found CDN address can be written into
        // its videoUrl.
        runBlocking {
            h.db.movieDao().insertMovie(MovieEntity("105", "은행나무 골목의 비밀 편지 (2020)", "영화", null, null, page, null))
            h.db.episodeDao().insertEpisode(EpisodeEntity("105_1", "105", 1, "본편", null, page))
        }
        val activity = h.webView(page, "105_1").get()
        val webView = shadowOf(activity.webView)
        assertEquals(page, webView.lastLoadedUrl)

        // The page loads (the WebView's calls to its client); onPageStarted's retry task runs the
        // extraction script with VideoUrlCallback.
        webView.webViewClient.onPageStarted(activity.webView, page, null)
        webView.webViewClient.onPageFinished(activity.webView, page)
        assertTrue(h.idleUntil { webView.lastEvaluatedJavascriptCallback is VideoUrlCallback })
        // What that script returns for this page: player_aaaa's CDN address.
        val cdn = h.playerUrl(page)
        assertTrue(cdn.contains("b-cdn.net") && cdn.endsWith(".mp4"))
        // The result is handed to the callback the activity registered, wrapped as
        // evaluateJavascript delivers it.
        webView.lastEvaluatedJavascriptCallback.onReceiveValue(jsResult(cdn))

        // A direct CDN mp4 marks the activity as playing a direct video and becomes its current
        // URL.
        assertTrue(activity.isDirectVideo)
        assertEquals(cdn, activity.currentUrl)
        // The last script evaluated must be the one that contains this marker name.
        assertTrue(webView.lastEvaluatedJavascript.contains("_bodaponiInjected"))
        // The episode's videoUrl is written off the main thread, so the check polls Room.
        assertTrue(h.idleUntil { runBlocking { h.db.episodeDao().getEpisodeById("105_1") }?.videoUrl == cdn })
    }

    @Test
    fun hlsUrlLoadsTheWrapperPage() {
        val hls = "${h.base}/hls/105/1/index.m3u8"
        val activity = h.webView(hls, "105_1").get()
        // An HLS address is not loaded directly; the WebView receives a generated HTML page
        // through loadDataWithBaseURL instead.
        val loaded = shadowOf(activity.webView).lastLoadDataWithBaseURL

        assertEquals("text/html", loaded.mimeType)
        // The wrapper page passes the m3u8 address to hls.loadSource, and loadUrl is never called.
        assertTrue(loaded.data.contains("hls.loadSource('$hls')"))
        assertNull(shadowOf(activity.webView).lastLoadedUrl)
        assertTrue(activity.playbackStarted)
        // The loading overlay is hidden and playbackStarted is set, since no extraction step is
        // needed.
        assertEquals(View.GONE, activity.loadingOverlay.visibility)
    }

    @Test
    fun videoUrlCallbackCountsGarbageAsARetryAndOpensAJsonResult() {
        val page = "${h.base}/vod/play/id/105/sid/1/nid/1.html"
        val activity = h.webView(page, "").get()
        // A callback built directly on the activity, so its results can be fed in without running
        // any script.
        val callback = VideoUrlCallback(activity, activity.webView)

        // A quoted HTML string is not parsable JSON, so it counts as one retry and starts no
        // playback.
        callback.onReceiveValue("\"<html>not json</html>\"")
        assertEquals(1, activity.retryCount)
        assertFalse(activity.playbackStarted)
        // The retry runs the extraction script again 300 ms later.
        assertTrue(h.idleUntil { shadowOf(activity.webView).lastEvaluatedJavascript?.contains("player_aaaa") == true })

        val cdn = h.playerUrl(page)
        callback.onReceiveValue(jsResult(cdn))
        // A good result after a failed one starts playback without resetting or raising
        // retryCount.
        assertEquals(1, activity.retryCount)
        assertTrue(activity.playbackStarted)
        assertEquals(cdn, activity.currentUrl)
    }

    /** The extraction script's JSON as evaluateJavascript hands it over: a quoted, escaped string. */
    private fun jsResult(video: String) = "\"{\\\"video\\\":\\\"$video\\\",\\\"subtitle\\\":\\\"\\\"}\""

    /**
     * Reads the watch-history row stored under exactly this key, or null when there is none.
     */
    private fun history(key: String) = runBlocking { h.db.watchHistoryDao().getHistory(key) }
}
