/*
 * Downloads the update APK on the IO dispatcher and starts installing it; the settings screen
 * closes only after a download that returns a file.
 */
package app.ui

import android.widget.Toast
import app.core.VersionInfo
import com.example.tvapp.SettingsActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import util.UpdateManager

suspend fun SettingsActivity.downloadUpdate(updateInfo: VersionInfo) {
    try {
        val apkFile = withContext(Dispatchers.IO) {
            UpdateManager.downloadApk(updateInfo.apkUrl, this@downloadUpdate)
        }
        if (apkFile != null) {
            UpdateManager.installApk(this@downloadUpdate, apkFile)
            finish()
        } else {
            // A null file shows a failure toast and leaves the screen open.
            Toast.makeText(this@downloadUpdate, "다운로드 실패", Toast.LENGTH_SHORT).show()
        }
    } catch (e: Exception) {
        Toast.makeText(this@downloadUpdate, "다운로드 오류: ${e.message}", Toast.LENGTH_SHORT).show()
    }
}
