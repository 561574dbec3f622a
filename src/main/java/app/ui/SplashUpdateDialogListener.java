package app.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.Toast;

import app.core.VersionInfo;

import com.example.tvapp.SplashActivity;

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
                util.KotlinHelpers.checkNotNullParameter(splashActivity, "this$0");
                util.KotlinHelpers.checkNotNullParameter(versionInfo, "$versionInfo");
                // 0 is Toast.LENGTH_SHORT.
                Toast.makeText(splashActivity, "업데이트 다운로드 시작...", 0).show();
                util.KotlinHelpers.launch(util.KotlinHelpers.lifecycleScope(splashActivity), null, (scope, continuation) -> ResumePositionCoroutineKt.downloadAndInstallUpdate(splashActivity, versionInfo.apkUrl, continuation), 3);
                return;
            }
            case 1: {
                int flag = SplashActivity.DEFAULT_STATE;
                util.KotlinHelpers.checkNotNullParameter(splashActivity, "this$0");
                util.KotlinHelpers.checkNotNullParameter(versionInfo, "$versionInfo");
                // 0 is MODE_PRIVATE. GenericDialogClickListener writes to the same tvapp_prefs
                // file.
                SharedPreferences sharedPreferences = splashActivity.getSharedPreferences("tvapp_prefs", 0);
                util.KotlinHelpers.checkNotNullExpressionValue(sharedPreferences, "getSharedPreferences(...)");
                // Records this version code under skip_update_version, then continues startup
                // without updating.
                sharedPreferences.edit().putInt("skip_update_version", versionInfo.versionCode).apply();
                splashActivity.goToMain();
                return;
            }
            // Any choice other than 1 behaves exactly like choice 0.
            default: {
                int flag = SplashActivity.DEFAULT_STATE;
                util.KotlinHelpers.checkNotNullParameter(splashActivity, "this$0");
                util.KotlinHelpers.checkNotNullParameter(versionInfo, "$versionInfo");
                Toast.makeText(splashActivity, "업데이트 다운로드 시작...", 0).show();
                util.KotlinHelpers.launch(util.KotlinHelpers.lifecycleScope(splashActivity), null, (scope, continuation) -> ResumePositionCoroutineKt.downloadAndInstallUpdate(splashActivity, versionInfo.apkUrl, continuation), 3);
                return;
            }
        }
    }
}
