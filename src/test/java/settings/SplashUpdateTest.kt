/*
 * Checks the update check SplashActivity makes at start against the local SiteStub server. When
 * the advertised versionCode is raised above the default 1, a prompt appears; otherwise the splash
 * starts MainActivity. The prompt's neutral button stores the offered code as skip_update_version,
 * while cancelling it or a failed download goes on to main. Its positive button downloads the APK
 * and opens the installer. A skipped code or a recent update_failed_time also keeps the prompt
 * hidden, and tearDown restores the static version after each test.
 */
package settings

import android.app.AlertDialog
import android.content.Intent
import com.example.tvapp.MainActivity
import com.example.tvapp.SplashActivity
import androidx.core.content.FileProvider
import home.HomeHarness
import java.io.File
import java.util.zip.ZipFile
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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

/** Job 2: the splash screen asks the update server (the stand-in) and offers the update. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class SplashUpdateTest {
    private lateinit var host: HomeHarness

    @Before fun setUp() {
        host = HomeHarness()
        // FileProvider caches its roots per process; each Robolectric test has a new files dir.
        ReflectionHelpers.getStaticField<HashMap<*, *>>(FileProvider::class.java, "sCache").clear()
    }

    @After fun tearDown() {
        SiteStub.setVersion(1, "1.0.0", false)
        host.close()
    }

    private fun prefs() = HomeHarness.app().getSharedPreferences("tvapp_prefs", 0)

    /**
     * setup() runs create, start and resume, so the version check is already under way when this
     * returns.
     */
    private fun splash(): SplashActivity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

    private fun updateDialog(): AlertDialog {
        // Waits until a dialog is showing, because the prompt appears only once the asynchronous
        // version check answers.
        assertTrue(host.idleUntil({ ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }, 20_000))
        return ShadowAlertDialog.getLatestAlertDialog()
    }

    // Takes the started activities off the queue, so each splash is judged by its own.
    private fun wentToMain(activity: SplashActivity) = host.idleUntil({
        shadowOf(activity).nextStartedActivity?.component?.className == MainActivity::class.java.name
    }, 20_000)

    @Test
    fun newerVersionShowsTheDialogAndSkipStoresIt() {
        SiteStub.setVersion(2, "1.1.0", false)
        val activity = splash()
        val dialog = updateDialog()
        assertTrue(shadowOf(dialog).message.toString().contains("최신 버전: 1.1.0"))
        // Neutral is the skip button; it stores the offered versionCode 2, which is read back with
        // -1 as the absent value.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        assertTrue(wentToMain(activity))
        assertEquals(2, prefs().getInt("skip_update_version", -1))
    }

    @Test
    fun backOnTheDialogGoesToMainAndASplashLeftDuringTheCheckDoesNot() {
        SiteStub.setVersion(2, "1.1.0", false)
        val activity = splash()
        updateDialog().cancel()
        assertTrue(wentToMain(activity))
        // Left before the version check answers: its cancelled check opens no main screen.
        val left = Robolectric.buildActivity(SplashActivity::class.java).create()
        left.destroy()
        assertFalse(host.idleUntil({ shadowOf(left.get()).nextStartedActivity != null }, 4_000))
    }

    @Test
    fun equalSkippedOrRecentlyFailedVersionGoesToMain() {
        assertTrue("equal", wentToMain(splash()))
        SiteStub.setVersion(2, "1.1.0", false)
        // commit() writes synchronously, so the next splash already reads the skipped code 2,
        // equal to the one offered.
        prefs().edit().putInt("skip_update_version", 2).commit()
        assertTrue("skipped", wentToMain(splash()))
        prefs().edit().remove("skip_update_version").putLong("update_failed_time", System.currentTimeMillis()).commit()
        assertTrue("recently failed", wentToMain(splash()))
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        // A failure older than a day no longer hides the prompt.
        prefs().edit().putLong("update_failed_time", System.currentTimeMillis() - 25 * 3600_000L).commit()
        splash()
        updateDialog()
    }

    @Test
    fun updateDownloadsTheApkAndStartsTheInstaller() {
        SiteStub.setVersion(2, "1.1.0", false)
        val activity = splash()
        updateDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue(host.idleUntil({ shadowOf(activity).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }, 20_000))
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals("application/vnd.android.package-archive", intent.type)
        assertEquals("com.example.tvapp.fileprovider", intent.data!!.authority)
        // The saved file is the zip SiteStub serves, whose stub-version.txt names the release, so
        // this shows that update.apk holds the 1.1.0 download.
        val apk = File(activity.filesDir, "update.apk")
        ZipFile(apk).use { zip ->
            val text = zip.getInputStream(zip.getEntry("stub-version.txt")).reader().readText()
            assertTrue(text.contains("versionName=1.1.0"))
        }
        assertTrue(activity.isFinishing)
        // The key is read with -1 as default, so 0 means a successful download wrote an explicit
        // reset.
        assertEquals(0L, prefs().getLong("update_failed_time", -1L))
    }

    @Test
    fun failedDownloadRecordsTheTimeAndGoesToMain() {
        SiteStub.setVersion(2, "1.1.0", false)
        val activity = splash()
        val dialog = updateDialog()
        // The server moves on to another release, so the offered APK is gone (404).
        SiteStub.setVersion(3, "1.2.0", false)
        // apkUrl came from the earlier version.json and still names v1.1.0, which no longer
        // matches versionName, so the download fails.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue(wentToMain(activity))
        assertTrue(host.toasts.contains("다운로드 실패"))
        assertTrue(prefs().getLong("update_failed_time", 0L) > 0L)
    }
}
