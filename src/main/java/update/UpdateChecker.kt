package update

import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import app.core.VersionCheckAction
import app.core.VersionInfo
import app.ui.downloadAndInstallUpdate
import com.example.tvapp.SplashActivity
import kotlinx.coroutines.launch

/**
 * The splash screen's update calls: the version info from the update server, and the APK
 * download and install.
 */
object UpdateChecker {

    // Null when the version info cannot be read (see VersionCheckAction).
    suspend fun fetchVersionInfo(): VersionInfo? = VersionCheckAction().check()

    fun startUpdate(activity: SplashActivity, info: VersionInfo) {
        Toast.makeText(activity, "업데이트 다운로드 시작...", Toast.LENGTH_SHORT).show()
        activity.lifecycleScope.launch {
            activity.downloadAndInstallUpdate(info.apkUrl)
        }
    }
}
