/*
 * Shows a full-screen splash layout, then in a lifecycle-bound coroutine asks UpdateChecker for
 * the latest version info. It compares that info with the installed version code and with a
 * skipped version and a failure timestamp kept in the "tvapp_prefs" preferences. When an update
 * applies, a dialog lets the user start it, skip this version or move on. Every other path, errors
 * included, ends in goToMain, which opens MainActivity after a 1.5-second delay and finishes this
 * activity.
 */
package com.example.tvapp

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.WindowManager
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import update.UpdateChecker
import app.core.VersionInfo

@SuppressLint("CustomSplashScreen")
class SplashActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        setContentView(R.layout.activity_splash)

        // 업데이트 확인 후 메인 화면으로 이동
        lifecycleScope.launch {
            // Launched in lifecycleScope so the network check is cancelled if the activity is
            // destroyed before it finishes.
            checkForUpdate()
        }
    }

    /**
     * The dialog appears only when all four checks pass; e.g. installed 5, server 7, skipped 6 and
     * last failure 30 hours ago give 7 > 5, 7 != 6 and a failure outside the 24-hour window, so
     * the dialog is shown.
     */
    suspend fun checkForUpdate() {
        try {
            // Fetched on the IO dispatcher; the comparisons and UI work after it run back on the
            // main thread of lifecycleScope.
            val versionInfo = withContext(Dispatchers.IO) {
                UpdateChecker.fetchVersionInfo()
            }
            
            // Falls back to 1 if the package lookup fails, so any server version code above 1
            // counts as newer.
            val currentVersionCode = try {
                packageManager.getPackageInfo(packageName, 0).versionCode
            } catch (e: PackageManager.NameNotFoundException) {
                1
            }
            
            val prefs = getSharedPreferences("tvapp_prefs", MODE_PRIVATE)
            val skippedVersion = prefs.getInt("skip_update_version", -1)
            val failedAt = getSharedPreferences("tvapp_prefs", MODE_PRIVATE).getLong("update_failed_time", 0L)
            // True when the last recorded failure is at most 24 hours (86,400,000 ms) old; a
            // failure 10 hours ago gives 36,000,000 <= 86,400,000, which suppresses the dialog.
            val recentlyFailed = System.currentTimeMillis() - failedAt <= 24 * 60 * 60 * 1000L
            
            if (
                versionInfo != null && 
                versionInfo.versionCode > currentVersionCode &&
                versionInfo.versionCode != skippedVersion &&
                (failedAt == 0L || !recentlyFailed)
            ) {
                showUpdateDialog(versionInfo)
            } else {
                goToMain()
            }
        } catch (e: kotlinx.coroutines.CancellationException) {
            // Cancellation is rethrown rather than caught by the generic handler below, so a
            // destroyed activity does not navigate to MainActivity.
            throw e
        } catch (e: Exception) {
            // Any fetch or lookup error simply proceeds to the main screen without showing a
            // dialog.
            goToMain()
        }
    }

    fun showUpdateDialog(
        versionInfo: VersionInfo
    ) {
        val currentVersion = try {
            packageManager.getPackageInfo(packageName, 0).versionName ?: "1.0.0"
        } catch (e: PackageManager.NameNotFoundException) {
            "1.0.0"
        }
        
        val message = StringBuilder()
            .append("현재 버전: $currentVersion\n")
            .append("최신 버전: ${versionInfo.versionName}\n\n")
            .append(versionInfo.updateMessage)
            .toString()
            
        // Cancelling with Back is allowed only for non-forced updates. Button presses dismiss
        // rather than cancel the dialog, so this listener fires only on that path and never calls
        // goToMain twice.
        val dialogBuilder = AlertDialog.Builder(this)
            .setTitle("업데이트 알림")
            .setMessage(message)
            .setCancelable(!versionInfo.forceUpdate)
            .setOnCancelListener { goToMain() }
            
        if (versionInfo.forceUpdate) {
            // A forced update offers only this button and cannot be cancelled, so goToMain is
            // never reached from this dialog.
            dialogBuilder.setPositiveButton("업데이트") { _, _ ->
                UpdateChecker.startUpdate(this, versionInfo)
            }
        } else {
            // Stores this version code as skipped, so later launches stay silent until a different
            // newer version is published.
            dialogBuilder.setNeutralButton("이 버전 건너뛰기") { _, _ ->
                getSharedPreferences("tvapp_prefs", MODE_PRIVATE).edit()
                    .putInt("skip_update_version", versionInfo.versionCode)
                    .apply()
                goToMain()
            }
            dialogBuilder.setNegativeButton("나중에") { _, _ ->
                goToMain()
            }
            dialogBuilder.setPositiveButton("업데이트") { _, _ ->
                UpdateChecker.startUpdate(this, versionInfo)
            }
        }
        
        dialogBuilder.show()
    }

    fun goToMain() {
        // Runs on the main looper after 1500 ms; finish() removes the splash so Back from
        // MainActivity does not return to it.
        Handler(Looper.getMainLooper()).postDelayed({
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }, 1500)
    }
}
