/*
 * Handles the buttons of the splash screen's update dialog. Choice 0, and every value other than 0
 * or 1, shows a start notice and launches the download and install of the APK at
 * versionInfo.apkUrl in the activity lifecycle scope. Choice 1 records the offered version as
 * skipped and moves on to the main screen.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.Toast;

import app.core.VersionInfo;

import com.example.tvapp.SplashActivity;
import androidx.lifecycle.LifecycleOwnerKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class SplashUpdateDialogListener implements DialogInterface.OnClickListener {
    public final int choice;
    public final SplashActivity activity;
    /**
     * Supplies the APK URL for downloads and the version code stored when the update is skipped.
     */
    public final VersionInfo versionInfo;

    public SplashUpdateDialogListener(SplashActivity splashActivity, VersionInfo versionInfo, int choice) {
        this.choice = choice;
        this.activity = splashActivity;
        this.versionInfo = versionInfo;
    }

    public final void onClick(DialogInterface dialogInterface, int which) {
        int choice = this.choice;
        VersionInfo versionInfo = this.versionInfo;
        SplashActivity splashActivity = this.activity;
        switch (choice) {
            case 0: {
                Intrinsics.checkNotNullParameter(splashActivity, "this$0");
                Intrinsics.checkNotNullParameter(versionInfo, "$versionInfo");
                Toast.makeText(splashActivity, "업데이트 다운로드 시작...", Toast.LENGTH_SHORT).show();
                // The download runs in the splash activity's lifecycle scope, so it is cancelled
                // if that activity is destroyed before the download finishes.
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(splashActivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> ActivityExtensionsKt.downloadAndInstallUpdate(splashActivity, versionInfo.apkUrl, continuation));
                return;
            }
            case 1: {
                Intrinsics.checkNotNullParameter(splashActivity, "this$0");
                Intrinsics.checkNotNullParameter(versionInfo, "$versionInfo");
                // GenericDialogClickListener writes to the same tvapp_prefs file.
                SharedPreferences sharedPreferences = splashActivity.getSharedPreferences("tvapp_prefs", Context.MODE_PRIVATE);
                Intrinsics.checkNotNullExpressionValue(sharedPreferences, "getSharedPreferences(...)");
                // Saves the offered versionCode under skip_update_version; apply() writes
                // asynchronously, so goToMain runs without waiting for the disk.
                sharedPreferences.edit().putInt("skip_update_version", versionInfo.versionCode).apply();
                splashActivity.goToMain();
                return;
            }
            default: {
                Intrinsics.checkNotNullParameter(splashActivity, "this$0");
                Intrinsics.checkNotNullParameter(versionInfo, "$versionInfo");
                Toast.makeText(splashActivity, "업데이트 다운로드 시작...", Toast.LENGTH_SHORT).show();
                // Same steps as choice 0, so any choice other than 0 or 1 also starts the
                // download.
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(splashActivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> ActivityExtensionsKt.downloadAndInstallUpdate(splashActivity, versionInfo.apkUrl, continuation));
                return;
            }
        }
    }
}
