/*
 * Robolectric tests of the details screen and of starting playback. They use DetailsHarness for
 * the local server, for cards scraped from category pages, and for stepping the main looper while
 * the app's worker threads get their answers. Each test opens DetailsActivity with a card as its
 * movie extra, waits for movieLoaded, clicks play and inspects the Intent the app started next:
 * PlaybackActivity for a playable mp4, WebViewActivity for a page without one, or a toast and
 * finish for an unknown title. The resume test also builds PlaybackActivity from that Intent and
 * plays until a position is saved, so the stored position drives the next prompt.
 */
package details

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.media3.common.Player
import androidx.recyclerview.widget.RecyclerView
import app.ui.EpisodeViewHolder
import com.example.tvapp.DetailsActivity
import com.example.tvapp.R
import com.example.tvapp.WebViewActivity
import com.example.tvapp.model.Movie
import com.example.tvapp.ui.PlaybackActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog

/** Jobs 7 and 8: the details screen from a card click, and playing a title from it. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class DetailsJobsTest {
    /**
     * The harness is built with each test instance, before the application is first touched, so
     * its address setup runs before onCreate.
     */
    private val h = DetailsHarness()

    @After
    fun tearDown() = h.close()

    private fun text(activity: DetailsActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun movieDetailsBindFromTheSiteAndTmdb() {
        val activity = h.openLoaded(h.card("영화", "103"))
        assertTrue(text(activity, R.id.details_title).startsWith("서울 하늘 아래 작은 식당"))
        assertEquals("골목 끝 여덟 평짜리 식당을 지키는 노부부와 매일 찾아오는 단골손님들의 따뜻하고 유쾌한 일 년.", text(activity, R.id.details_overview))
        assertEquals("드라마, 코미디", text(activity, R.id.details_genres))
        assertEquals("정만석, 오순례, 장서준", text(activity, R.id.details_cast))
        assertTrue(activity.playButton.isEnabled)
        assertEquals(View.GONE, activity.loadingSpinner.visibility)
    }

    @Test
    fun seriesShowsItsEpisodesInOrderWithTmdbNames() {
        val activity = h.openLoaded(h.card("드라마", "201"))
        val list = activity.findViewById<RecyclerView>(R.id.episode_list)
        assertEquals(View.VISIBLE, list.visibility)
        assertEquals(View.VISIBLE, activity.episodeHeader.visibility)
        val adapter = list.adapter!!
        // Each row is created and bound through the adapter by hand, so every position is read
        // even if it is not laid out on screen.
        val names = (0 until adapter.itemCount).map { i ->
            val holder = adapter.createViewHolder(list, 0) as EpisodeViewHolder
            adapter.bindViewHolder(holder, i)
            holder.titleText.text.toString()
        }
        val tmdbNames = listOf("돌아온 사람", "파도가 높은 날", "등대 아래에서", "잊힌 약속", "바람의 방향", "다시, 여름")
        // The rows show TMDB's episode names in episode order, not the site's titles.
        assertEquals(tmdbNames, names)
    }

    @Test
    fun playWithoutSavedPositionOpensPlaybackWithMp4AndSubtitle() {
        val activity = h.openLoaded(h.card("영화", "101"))
        activity.playButton.performClick()
        val intent = h.nextStarted()
        assertEquals(PlaybackActivity::class.java.name, intent.component!!.className)
        // The extras must carry the mp4 and srt found from the play page, the first episode's id
        // and a start of 0 because nothing was watched; the default of -1 exposes a missing extra.
        assertTrue(intent.getStringExtra("VideoUrl")!!.endsWith(".mp4"))
        assertTrue(intent.getStringExtra("SubtitleUrl")!!.endsWith(".srt"))
        assertEquals("101_1", intent.getStringExtra("EpisodeId"))
        assertEquals(0L, intent.getLongExtra("InitialPosition", -1))
        assertEquals("${h.base}/vod/play/id/101/sid/1/nid/1.html", intent.getStringExtra("OriginalUrl"))
    }

    @Test
    fun playedTitlePromptsFromStartOrResumeAndPlaysAgainInPlayback() {
        val card = h.card("영화", "103")
        val activity = h.openLoaded(card)
        activity.playButton.performClick()
        // The first play runs until a position above 5 s is saved, and that saved position makes
        // the next click show the prompt.
        val first = playPastTheProgressSave(start(h.nextStarted()))

        // "처음부터": the player starts at 0 and stays there (the episode's history is reset too).
        var dialog = awaitPrompt { activity.playButton.performClick() }
        assertEquals("처음부터", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).text.toString())
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        var intent = h.nextStarted()
        assertEquals(0L, intent.getLongExtra("InitialPosition", -1))
        val fromStart = start(intent)
        val player = fromStart.get().player!!
        assertTrue(h.idleUntil { player.playbackState == Player.STATE_READY })
        // The looper runs about one more second, so a seek to the old position would show before
        // the comparison.
        h.idleUntil(1_000) { false }
        assertTrue(player.currentPosition < first)
        // A second play saves a new position, and the reopened screen must offer exactly that
        // position.
        val again = playPastTheProgressSave(fromStart)

        // The details shown again keep the mp4 the first play stored: "이어보기" plays it at the position.
        val reopened = h.openLoaded(card)
        assertTrue(reopened.currentMovie!!.episodes[0].videoUrl!!.endsWith(".mp4"))
        dialog = awaitPrompt { reopened.playButton.performClick() }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        intent = h.nextStarted()
        assertEquals(PlaybackActivity::class.java.name, intent.component!!.className)
        // Resuming starts at the position the second play saved and sends the site base as the
        // referer.
        assertEquals(again, intent.getLongExtra("InitialPosition", -1))
        assertEquals("103_1", intent.getStringExtra("EpisodeId"))
        assertEquals(h.base, intent.getStringExtra("RefererUrl"))
    }

    private fun start(intent: Intent) = Robolectric.buildActivity(PlaybackActivity::class.java, intent).setup()

    /** Plays until the progress task (every 7 s) has saved the title's position, then Back; gives that position. */
    private fun playPastTheProgressSave(playback: ActivityController<PlaybackActivity>): Long {
        val repository = h.app.movieRepository
        // Steps of 200 ms on the looper clock move playback ahead faster than the default 20 ms
        // steps while the test waits for the save.
        assertTrue(h.idleUntil(stepMs = 200) { runBlocking { repository.getMovieLastPosition("103") } > 5_000 })
        playback.get().onBackPressedDispatcher.onBackPressed()
        // The activity is driven through pause, stop and destroy, so anything those callbacks save
        // is stored before the position is read.
        playback.pause().stop().destroy()
        return runBlocking { repository.getMovieLastPosition("103") }
    }

    private fun awaitPrompt(play: () -> Unit): AlertDialog {
        // The dialog shown before the click is kept so that an older dialog still reported as
        // latest is not taken for the new prompt.
        val before = ShadowDialog.getLatestDialog()
        play()
        assertTrue(h.idleUntil { ShadowDialog.getLatestDialog().let { it != before && it?.isShowing == true } })
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("이어보기", dialog.getButton(DialogInterface.BUTTON_POSITIVE).text.toString())
        return dialog
    }

    @Test
    fun pageWithoutPlayableMp4OpensWebView() {
        val activity = h.openLoaded(h.card("영화", "107"))
        activity.playButton.performClick()
        val intent = h.nextStarted()
        assertEquals(WebViewActivity::class.java.name, intent.component!!.className)
        // The web view receives the play page URL itself together with the episode id.
        assertEquals("${h.base}/vod/play/id/107/sid/1/nid/1.html", intent.getStringExtra("url"))
        assertEquals("107_1", intent.getStringExtra("episodeId"))
    }

    @Test
    fun unknownTitleEndsInNotFoundToast() {
        // Id 999 has no page on the server, so loading and playing it find nothing.
        val unknown = Movie(999L, "없는 작품", videoUrl = "${h.base}/vod/detail/id/999.html", genre = "영화")
        val activity = h.openLoaded(unknown)
        activity.playButton.performClick()
        assertTrue(h.idleUntil { activity.isFinishing })
        assertEquals("콘텐츠를 찾을 수 없습니다.", h.lastToast())
        // The app starts no activity, and the title is left with no episodes.
        assertNull(org.robolectric.Shadows.shadowOf(h.app).nextStartedActivity)
        assertFalse(activity.currentMovie!!.episodes.isNotEmpty())
    }
}
