/*
 * Fills the settings screen's latest-version label: fetches the version info on the IO dispatcher,
 * keeps it in updateInfo and compares its versionCode with the installed one.
 */
package app.ui

import android.content.pm.PackageManager
import android.graphics.Color
import com.example.tvapp.R
import com.example.tvapp.SettingsActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import update.UpdateChecker

suspend fun SettingsActivity.checkLatestVersion() {
    try {
        val versionInfo = withContext(Dispatchers.IO) {
            UpdateChecker.fetchVersionInfo()
        }
        // Assigned before the null check, so a failed fetch also resets updateInfo to null.
        updateInfo = versionInfo
        if (versionInfo != null) {
            val currentVersion = try {
                packageManager.getPackageInfo(packageName, 0).versionCode
            } catch (e: PackageManager.NameNotFoundException) { 1 }
            // Only a strictly higher code is updatable: fetched 5 against installed 4 turns red, 4
            // against 4 reads latest.
            if (versionInfo.versionCode > currentVersion) {
                tvLatestVersion.text = "최신 버전: v${versionInfo.versionName} (업데이트 가능)"
                tvLatestVersion.setTextColor(Color.parseColor("#E50914"))
            } else {
                tvLatestVersion.text = "최신 버전: v${versionInfo.versionName} (최신)"
                tvLatestVersion.setTextColor(resources.getColor(R.color.text_secondary, null))
            }
        } else {
            tvLatestVersion.text = "최신 버전: 확인 실패"
        }
    } catch (e: Exception) {
        tvLatestVersion.text = "최신 버전: 확인 실패"
    }
}
