package details

import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.PlayRequest
import app.core.PlaybackFallback
import app.ui.EpisodeAdapter
import app.ui.EpisodeViewHolder
import app.ui.episodeHeaderUpdater
import com.example.tvapp.R
import com.example.tvapp.WebViewActivity
import com.example.tvapp.model.Episode
import com.example.tvapp.model.Movie
import com.example.tvapp.ui.PlaybackActivity
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication

/** The rules the details and play jobs rest on. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class DetailsRulesTest {
    private val h = DetailsHarness()

    @After
    fun tearDown() = h.close()

    @Test
    fun airDateIsFoundInTitlesInFormatOrder() {
        assertEquals("24/01/05", EpisodeAdapter.extractAirDate("푸른 파도 3화 24/01/05"))
        assertEquals("2024.01.05", EpisodeAdapter.extractAirDate("2024.01.05 방송분"))
        assertEquals("2024-01-05", EpisodeAdapter.extractAirDate("방송 2024-01-05"))
        // the slash form wins even when another form comes first
        assertEquals("24/01/06", EpisodeAdapter.extractAirDate("2024-01-05 재방 24/01/06"))
        // six digits are read as yymmdd when month and day are valid, and only when standing alone
        assertEquals("24/01/05", EpisodeAdapter.extractAirDate("런닝맨 240105"))
        assertNull(EpisodeAdapter.extractAirDate("런닝맨 241305"))
        assertNull(EpisodeAdapter.extractAirDate("20240105"))
        assertNull(EpisodeAdapter.extractAirDate("제목 없음"))
    }

    @Test
    fun episodeNamesAndHeadersFallBackInOrder() {
        val activity = h.open(Movie(1L, "작품")).get()
        val episodes = listOf(
            Episode("1_1", "제목: Episode 5"),
            Episode("1_2", "", episodeNumber = 7),
            Episode("1_3", ""),
            Episode("1_4", "부제: 바다의 노래 3화 240105", tmdbName = "등대 아래에서"),
            Episode("1_5", "부제: 바다의 노래 3화 24/01/05"),
        )
        // the header: the title without its label prefixes, else "제N화", else "회차 index+1"
        val header = activity.episodeHeaderUpdater(episodes)
        val shown = (0..2).map { header(it); activity.episodeHeader.text.toString() }
        assertEquals(listOf("5", "제7화", "회차 3"), shown)

        // the row: the TMDB name, else the title without prefixes, episode markers and air date
        val list = activity.findViewById<RecyclerView>(R.id.episode_list)
        list.layoutManager = LinearLayoutManager(activity)
        val adapter = EpisodeAdapter(episodes, { }, null)
        val rows = (3..4).map { i ->
            val holder = adapter.createViewHolder(list, 0) as EpisodeViewHolder
            adapter.bindViewHolder(holder, i)
            holder
        }
        assertEquals("등대 아래에서", rows[0].titleText.text.toString())
        assertEquals("바다의 노래", rows[1].titleText.text.toString())
        assertEquals("24/01/05", rows[1].airDateText.text.toString())
        assertEquals(View.VISIBLE, rows[1].airDateText.visibility)
    }

    @Test
    fun longTokenMp4WithoutSubtitleGoesToTheWebView() {
        val activity = h.open(Movie(1L, "작품")).get()
        fun resolve(id: Int): String {
            val page = "${h.base}/vod/play/id/$id/sid/1/nid/1.html"
            activity.lifecycleScope.launch { PlaybackFallback.resolvePlaybackUrl(PlayRequest(activity, page, "${id}_1", 0L)) }
            return h.nextStarted().component!!.className
        }
        // a plainly named mp4, and an mp4 with a subtitle, play directly
        assertEquals(PlaybackActivity::class.java.name, resolve(103))
        assertEquals(PlaybackActivity::class.java.name, resolve(101))
        // an mp4 named by a 64-character token, with no subtitle, opens the page instead
        assertEquals(WebViewActivity::class.java.name, resolve(105))
    }
}
