package playback

import com.example.tvapp.ui.PlaybackActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

/** The rules playback rests on: movie ids, history keys, and which Referer the player sends. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class PlaybackRulesTest {
    private lateinit var h: PlaybackHarness

    @Before fun setUp() { h = PlaybackHarness() }

    @After fun tearDown() { h.close() }

    @Test
    fun movieIdsAndStrippedKeys() {
        val activity = Robolectric.buildActivity(PlaybackActivity::class.java).get()
        // Movies: "_movie_" anywhere, or no category token and ending in "_1"; never _epi_/_nid_.
        listOf("101_1", "x_movie_3", "x_MOVIE_2").forEach { assertTrue(it, activity.isMovieId(it)) }
        listOf("101_2", "x_drama_1", "x_hot_1", "a_epi_1", "a_nid_1", "a_movie_epi_1").forEach { assertFalse(it, activity.isMovieId(it)) }
        // "_type_number" is cut off (greedy: up to the last two underscores); else a "_1" or the last "_part".
        mapOf("show_epi_12" to "show", "a_b_c_3" to "a_b", "201_drama_3" to "201", "abc_1" to "abc", "a_b" to "a", "abc" to "abc", "a_b_x" to "a_b")
            .forEach { (id, key) -> assertEquals(id, key, activity.stripIdSuffix(id)) }
    }

    @Test
    fun refererChoice() {
        val page = "https://ref.example/vod/play/1.html"
        val cases = listOf(
            Triple("?via=wiselife.blog", page, "https://wiselife.blog/"), // fixed for that host, over a passed one
            Triple("?via=bodaponi", page, page), // the passed Referer as it is
            Triple("?via=bodaponi&none", null, "${h.base}/"), // else the site root
            Triple("?via=plain", page, "https://ref.example/"), // scheme and host of the passed one
            Triple("?via=plain&none", null, "${h.base}/")
        )
        for ((query, referer, expected) in cases) {
            val controller = h.playback("${h.base}/cdn/102/1.mp4$query", referer = referer)
            assertTrue(query, h.idleUntil { h.header("/cdn/102/1.mp4$query", "Referer") != null })
            assertEquals(query, expected, h.header("/cdn/102/1.mp4$query", "Referer"))
            assertEquals(query, expected.removeSuffix("/"), h.header("/cdn/102/1.mp4$query", "Origin"))
            controller.pause().stop().destroy()
        }
    }
}
