/*
 * Drives SettingsActivity under Robolectric through real button clicks and the buttons of the
 * latest AlertDialog, then checks where each action lands. Switch values and the cache_cleared
 * flag land in tvapp_prefs, rows in the movie and episode DAOs, history in historyRepository, the
 * address in domainRepository and messages in the toasts HomeHarness collects. Asynchronous
 * results are awaited with host.idleUntil, whose Boolean result every caller asserts. Every test
 * gets a new HomeHarness, and the static version that SiteStub advertises is put back afterwards.
 */
package settings

import android.app.AlertDialog
import android.content.Intent
import android.widget.EditText
import android.widget.LinearLayout
import com.example.tvapp.SettingsActivity
import com.example.tvapp.data.local.EpisodeEntity
import com.example.tvapp.data.local.MovieEntity
import com.example.tvapp.data.local.WatchHistoryEntity
import androidx.core.content.FileProvider
import home.HomeHarness
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.util.ReflectionHelpers
import stubs.SiteStub

/** Job 11: the settings screen's switches, cache clears, site address and update check. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class SettingsJobsTest {
    /**
     * Rebuilt in setUp and closed in tearDown for every test; it supplies the server base URL, the
     * idleUntil wait, the collected toasts and the controller of the home activity.
     */
    private lateinit var host: HomeHarness

    @Before fun setUp() {
        host = HomeHarness()
        // FileProvider caches its roots per process; each Robolectric test has a new files dir.
        ReflectionHelpers.getStaticField<HashMap<*, *>>(FileProvider::class.java, "sCache").clear()
    }

    @After fun tearDown() {
        // SiteStub keeps the advertised version in static fields, so a test that raised it would
        // make the next test's update check see a newer release.
        SiteStub.setVersion(1, "1.0.0", false)
        host.close()
    }

    private val app get() = HomeHarness.app()

    /**
     * Mode 0 is Context.MODE_PRIVATE; the switch keys and the cache_cleared flag are read from
     * this file.
     */
    private fun prefs() = app.getSharedPreferences("tvapp_prefs", 0)

    private fun settings(): SettingsActivity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()

    private fun dialog(): AlertDialog = ShadowAlertDialog.getLatestAlertDialog()

    private fun toast(text: String) = assertTrue(text, host.idleUntil({ host.toasts.contains(text) }, 20_000))

    private fun storedDomain() = runBlocking { app.domainRepository.getCurrentDomain() }

    /** The start-up address check (TvApplication.onCreate) has found and saved the stand-in. */
    private fun awaitStartup() = assertTrue(host.idleUntil({ storedDomain() == host.base }, 20_000))

    /** A series with one episode, and its watch history. */
    private fun seedCache() = runBlocking {
        // Seeds movie 7, episode 7_1 and a history entry at position 60_000, so cacheCounts starts
        // at [1, 1] and history() is non-null before either clear runs.
        app.appDatabase.movieDao().insertMovie(MovieEntity("7", "시리즈", "드라마", null, null, null, null))
        app.appDatabase.episodeDao().insertEpisode(EpisodeEntity("7_1", "7", 1, "1화", null, null))
        app.historyRepository.upsertHistory(WatchHistoryEntity("7", 60_000L))
    }

    private fun cacheCounts() = runBlocking {
        listOf(app.appDatabase.movieDao().getAllMovies().size, app.appDatabase.episodeDao().getEpisodesByProgramId("7").size)
    }

    private fun history() = runBlocking { app.historyRepository.getWatchHistory("7") }

    @Test
    fun switchesAreStoredAndHomeShowsTheHotRowOnReturn() {
        host.storeDomain()
        HomeHarness.setRowSwitches(false, false)
        val home = host.startHome()
        assertFalse(HomeHarness.headers(home).contains("오늘의 핫업데이트"))
        // Pausing home, opening settings and later resuming home is the return path on which home
        // must pick up the changed switches.
        host.current.pause()
        val activity = settings()
        // Each click writes its switch at once: both keys read true right after, with no save
        // step.
        activity.switchHotUpdate.performClick()
        activity.switchPopular.performClick()
        assertTrue(prefs().getBoolean("show_hot_update", false))
        assertTrue(prefs().getBoolean("show_popular", false))
        activity.btnBack.performClick()
        assertTrue(activity.isFinishing)
        host.current.resume()
        assertTrue(host.idleUntil({ HomeHarness.rowsLoaded(home) && HomeHarness.headers(home).contains("오늘의 핫업데이트") }, 60_000))
    }

    @Test
    fun clearAllCacheClearsMoviesEpisodesAndHistory() {
        seedCache()
        settings().btnClearCache.performClick()
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        toast("캐시가 삭제되었습니다")
        assertEquals(listOf(0, 0), cacheCounts())
        assertNull(history())
        assertTrue(prefs().getBoolean("cache_cleared", false))
    }

    @Test
    fun clearMovieAndEpisodeInfoKeepsHistory() {
        seedCache()
        settings().btnClearMovieCache.performClick()
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        toast("영화/에피소드 정보가 삭제되었습니다\n시청 기록은 보존")
        assertEquals(listOf(0, 0), cacheCounts())
        assertEquals(60_000L, history()!!.lastPosition)
        assertTrue(prefs().getBoolean("cache_cleared", false))
    }

    @Test
    fun typedAddressIsNormalizedSavedAndShown() {
        // Waits for the start-up check to save host.base first, so the stored value read later
        // comes from this dialog.
        awaitStartup()
        val activity = settings()
        activity.btnChangeDomain.performClick()
        // The dialog's view is a LinearLayout whose child at index 1 is the address field; a
        // change in that layout order breaks this lookup.
        val input = (shadowOf(dialog()).view as LinearLayout).getChildAt(1) as EditText
        input.setText("vod.example/")
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        toast("접속 주소가 변경되었습니다")
        assertEquals("https://vod.example", storedDomain())
        assertEquals("https://vod.example", activity.tvHomepageUrl.text.toString())
    }

    @Test
    fun autoDetectFindsTheStandIn() {
        awaitStartup()
        // An address other than host.base is saved first, so a pass proves that the neutral
        // (detect) button replaced it.
        runBlocking { app.domainRepository.saveDomain("http://127.0.0.1:1") }
        val activity = settings()
        activity.btnChangeDomain.performClick()
        dialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        toast("접속 주소가 감지되었습니다")
        assertEquals(host.base, activity.tvHomepageUrl.text.toString())
        assertEquals(host.base, storedDomain())
    }

    @Test
    fun updateCheckWithEqualVersionSaysUpToDate() {
        val activity = settings()
        // The label is filled asynchronously after the screen opens; with the server advertising 1
        // / "1.0.0" it must read as up to date.
        assertTrue(host.idleUntil({ activity.tvLatestVersion.text.toString() == "최신 버전: v1.0.0 (최신)" }, 20_000))
        activity.btnCheckUpdate.performClick()
        toast("최신 버전입니다 (v1.0.0)")
    }

    @Test
    fun newerVersionIsShownAndItsUpdateStartsTheInstaller() {
        SiteStub.setVersion(2, "1.1.0", false)
        val activity = settings()
        assertTrue(host.idleUntil({ activity.tvLatestVersion.text.toString() == "최신 버전: v1.1.0 (업데이트 가능)" }, 20_000))
        activity.btnCheckUpdate.performClick()
        assertTrue(host.idleUntil({ ShadowAlertDialog.getLatestAlertDialog() != null }, 20_000))
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // peekNextStartedActivity leaves the intent queued; nextStartedActivity below takes it
        // off, and its data, the APK to install, must be set.
        assertTrue(host.idleUntil({ shadowOf(activity).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }, 20_000))
        assertNotNull(shadowOf(activity).nextStartedActivity.data)
        assertTrue(activity.isFinishing)
    }
}
