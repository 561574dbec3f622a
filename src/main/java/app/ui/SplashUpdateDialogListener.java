package app.ui;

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

/**
 * Handles the update prompt buttons. Choice 1 skips this version; any other choice downloads and
 * installs the APK from versionInfo.apkUrl.
 */
public final class SplashUpdateDialogListener implements DialogInterface.OnClickListener {
    public final int choice;
    public final SplashActivity activity;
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
                int flag = SplashActivity.DEFAULT_STATE;
                Intrinsics.checkNotNullParameter(splashActivity, "this$0");
                Intrinsics.checkNotNullParameter(versionInfo, "$versionInfo");
                // 0 is Toast.LENGTH_SHORT.
                Toast.makeText(splashActivity, "업데이트 다운로드 시작...", 0).show();
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(splashActivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> ActivityExtensionsKt.downloadAndInstallUpdate(splashActivity, versionInfo.apkUrl, continuation));
                return;
            }
            case 1: {
                int flag = SplashActivity.DEFAULT_STATE;
                Intrinsics.checkNotNullParameter(splashActivity, "this$0");
                Intrinsics.checkNotNullParameter(versionInfo, "$versionInfo");
                // 0 is MODE_PRIVATE. GenericDialogClickListener writes to the same tvapp_prefs
                // file.
                SharedPreferences sharedPreferences = splashActivity.getSharedPreferences("tvapp_prefs", 0);
                Intrinsics.checkNotNullExpressionValue(sharedPreferences, "getSharedPreferences(...)");
                // Records this version code under skip_update_version, then continues startup
                // without updating.
                sharedPreferences.edit().putInt("skip_update_version", versionInfo.versionCode).apply();
                splashActivity.goToMain();
                return;
            }
            // Any choice other than 1 behaves exactly like choice 0.
            default: {
                int flag = SplashActivity.DEFAULT_STATE;
                Intrinsics.checkNotNullParameter(splashActivity, "this$0");
                Intrinsics.checkNotNullParameter(versionInfo, "$versionInfo");
                Toast.makeText(splashActivity, "업데이트 다운로드 시작...", 0).show();
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(splashActivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> ActivityExtensionsKt.downloadAndInstallUpdate(splashActivity, versionInfo.apkUrl, continuation));
                return;
            }
        }
    }
}
