/*
 * Runs an update check from the settings screen: the version lookup runs on the IO dispatcher, its
 * result is compared with the installed version code, and the outcome is shown as the update
 * dialog or a toast.
 */
package app.ui

import android.content.pm.PackageManager
import android.widget.Toast
import com.example.tvapp.SettingsActivity
import app.core.VersionCheckAction
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Checks for app updates.
 * If a newer version is available, shows the update dialog.
 * If already up to date, shows a toast.
 */
class CheckForUpdate(private val activity: SettingsActivity) {
    suspend operator fun invoke() {
        try {
            val updateInfo = withContext(Dispatchers.IO) {
                VersionCheckAction().check()
            }

            if (updateInfo != null) {
                val currentVersionCode = try {
                    val packageInfo = activity.packageManager.getPackageInfo(activity.packageName, 0)
                    packageInfo.versionCode
                } catch (e: PackageManager.NameNotFoundException) {
                    // If the package lookup fails, the installed version is taken as 1, so any
                    // fetched version code above 1 offers the update.
                    1
                }
                if (updateInfo.versionCode > currentVersionCode) {
                    com.example.tvapp.SettingsActivity.showUpdateDialog(activity, updateInfo)
                } else {
                    Toast.makeText(activity, "최신 버전입니다 (v${updateInfo.versionName})", Toast.LENGTH_SHORT).show()
                }
            } else {
                Toast.makeText(activity, "업데이트 정보를 가져올 수 없습니다", Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            // Exceptions from the check or the UI calls surface only as a toast with their
            // message.
            Toast.makeText(activity, "업데이트 확인 실패: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }
}
