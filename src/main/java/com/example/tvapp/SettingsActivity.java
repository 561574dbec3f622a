/*
 * Drives the settings screen: onCreate binds the views from activity_settings, shows the site base
 * URL and the installed version, and restores the two display switches from the "tvapp_prefs"
 * preferences, defaulting to off. It then launches a lifecycle-scoped coroutine for the
 * latest-version check. Only after that does it attach listeners, each selected by an integer
 * code. The static showUpdateDialog builds a dialog comparing the installed version with a
 * VersionInfo and hands that info to SettingsConfirmListener when the user confirms.
 */
package com.example.tvapp;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwnerKt;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import app.ui.SettingsCheckedChangeListener;
import app.ui.SettingsClickListener;
import app.ui.SettingsConfirmListener;
import app.ui.CheckLatestVersionKt;

import app.core.VersionInfo;

import scraper.SiteScraper;

/**
 * 설정 액티비티
 *
 * TV용 설정 화면입니다.
 * - 캐시 삭제
 * - 영화 캐시 삭제
 * - HOT 업데이트/인기 표시 설정 (기본: OFF)
 * - 접속 도메인 변경
 * - 업데이트 확인
 * - 앱 버전 표시
 */
public final class SettingsActivity extends FragmentActivity {
    public Switch switchPopular;
    public Button btnChangeDomain;
    public Button btnBack;
    public VersionInfo updateInfo;
    public Button btnCheckUpdate;
    public TextView tvLatestVersion;
    public Switch switchHotUpdate;
    public Button btnClearMovieCache;
    public TextView tvHomepageUrl;
    public TextView tvAppVersion;
    public Button btnClearCache;

    public SettingsActivity() {
    }

    /**
     * The installed version falls back to "1.0.0" when the package lookup fails or versionName is
     * null. The message then reads, for example, "현재 버전: 1.2.0\n최신 버전: 1.3.0\n\n" followed by
     * info.updateMessage.
     */
    public static final void showUpdateDialog(SettingsActivity activity, VersionInfo info) {
        String currentVersion = "1.0.0";
        StringBuilder builder = new StringBuilder();
        try {
            String versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
            if(versionName != null) {
                currentVersion = versionName;
            }
        }
        catch(PackageManager.NameNotFoundException ignored) {
        }

        String currentLine = new StringBuilder().append("현재 버전: ").append(currentVersion).append("\n").toString();
        String message = builder.append(currentLine).append("최신 버전: ").append(info.versionName).append("\n\n").append(info.updateMessage).toString();
        // The positive button passes code 2 and the same info object to SettingsConfirmListener.
        // The negative button has no listener, so pressing it only dismisses the dialog.
        new AlertDialog.Builder(activity).setTitle("업데이트 알림").setMessage(message).setPositiveButton("업데이트", new SettingsConfirmListener(activity, 2, info)).setNegativeButton("나중에", null).show();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 전체 화면 (FLAG_FULLSCREEN)
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(R.layout.activity_settings);
        // Each cast must match the widget type declared in the layout for that id; a mismatch
        // throws ClassCastException here.
        View view = this.findViewById(R.id.tv_homepage_url);
        this.tvHomepageUrl = (TextView)view;
        view = this.findViewById(R.id.tv_app_version);
        this.tvAppVersion = (TextView)view;
        view = this.findViewById(R.id.tv_latest_version);
        this.tvLatestVersion = (TextView)view;
        view = this.findViewById(R.id.btn_clear_cache);
        this.btnClearCache = (Button)view;
        view = this.findViewById(R.id.btn_clear_movie_cache);
        this.btnClearMovieCache = (Button)view;
        view = this.findViewById(R.id.btn_check_update);
        this.btnCheckUpdate = (Button)view;
        view = this.findViewById(R.id.btn_back);
        this.btnBack = (Button)view;
        view = this.findViewById(R.id.btn_change_domain);
        this.btnChangeDomain = (Button)view;
        view = this.findViewById(R.id.switch_hot_update);
        this.switchHotUpdate = (Switch)view;
        view = this.findViewById(R.id.switch_popular);
        this.switchPopular = (Switch)view;
        // The URL label shows the value of SiteScraper.baseUrl at the moment onCreate runs.
        this.tvHomepageUrl.setText(SiteScraper.baseUrl);
        String versionName = "1.0.0";
        try {
            String packageVersionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
            if(packageVersionName != null) {
                versionName = packageVersionName;
            }
        }
        catch(PackageManager.NameNotFoundException ignored) {
        }

        // If the package lookup fails, the version text falls back to build 1. A result such as
        // "v1.2.0 (build 12)" is formed below.
        int versionCode = 1;
        try {
            versionCode = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
        }
        catch(PackageManager.NameNotFoundException ignored) {
        }

        this.tvAppVersion.setText("v" + versionName + " (build " + versionCode + ")");
        // Both switches read the same preference file. A key that was never stored yields false,
        // so each switch starts off.
        SharedPreferences hotUpdatePrefs = this.getSharedPreferences("tvapp_prefs", MODE_PRIVATE);
        this.switchHotUpdate.setChecked(hotUpdatePrefs.getBoolean("show_hot_update", false));
        SharedPreferences popularPrefs = this.getSharedPreferences("tvapp_prefs", MODE_PRIVATE);
        this.switchPopular.setChecked(popularPrefs.getBoolean("show_popular", false));
        // The check runs in the activity's lifecycleScope, which cancels it when the activity is
        // destroyed.
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> CheckLatestVersionKt.checkLatestVersion(this, continuation));
        // Listeners are attached after the setChecked calls above, so restoring the saved states
        // does not fire them. Codes 0 and 1 select the hot-update and popular switches.
        this.switchHotUpdate.setOnCheckedChangeListener(new SettingsCheckedChangeListener(this, 0));
        this.switchPopular.setOnCheckedChangeListener(new SettingsCheckedChangeListener(this, 1));
        // Codes 0 through 4 tell the shared click listener which of the five buttons was pressed.
        this.btnClearCache.setOnClickListener(new SettingsClickListener(this, 0));
        this.btnClearMovieCache.setOnClickListener(new SettingsClickListener(this, 1));
        this.btnChangeDomain.setOnClickListener(new SettingsClickListener(this, 2));
        this.btnCheckUpdate.setOnClickListener(new SettingsClickListener(this, 3));
        this.btnBack.setOnClickListener(new SettingsClickListener(this, 4));
    }
}
