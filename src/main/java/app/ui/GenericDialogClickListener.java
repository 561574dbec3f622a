package app.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.Toast;

import app.home.ClearCacheCoroutine;
import app.home.MainBrowseFragment;
import app.home.SpeedSelectListener;

import com.example.tvapp.SplashActivity;
import com.example.tvapp.ui.PlaybackActivity;

/**
 * One dialog handler for three owners, chosen by kind: 0 means a SplashActivity, 1 a
 * MainBrowseFragment, and anything else a PlaybackActivity. Target must be of the matching type,
 * or the cast throws.
 */
public final class GenericDialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    public GenericDialogClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public final void onClick(DialogInterface dialogInterface, int which) {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0: {
                SplashActivity splashActivity = (SplashActivity) target;
                int flag = SplashActivity.defaultFlag;
                base.KotlinHelpers.checkNotNullParameter(splashActivity, "this$0");
                // Stores the failure time as epoch milliseconds under update_failed_time, then
                // continues startup.
                long currentTimeMillis = System.currentTimeMillis();
                SharedPreferences sharedPreferences = splashActivity.getSharedPreferences("tvapp_prefs", 0);
                base.KotlinHelpers.checkNotNullExpressionValue(sharedPreferences, "getSharedPreferences(...)");
                sharedPreferences.edit().putLong("update_failed_time", currentTimeMillis).apply();
                splashActivity.continueStartup();
                return;
            }
            case 1: {
                MainBrowseFragment mainBrowseFragment = (MainBrowseFragment) target;
                int flag = MainBrowseFragment.NO_ROW;
                base.KotlinHelpers.checkNotNullParameter(mainBrowseFragment, "this$0");
                base.KotlinHelpers.launchIn(base.KotlinHelpers.lifecycleScope(mainBrowseFragment), null, new ClearCacheCoroutine(mainBrowseFragment, null), 3);
                return;
            }
            default: {
                PlaybackActivity playbackActivity = (PlaybackActivity) target;
                base.KotlinHelpers.checkNotNullParameter(playbackActivity, "this$0");
                // which is the chosen list item. 0 opens the speed picker, 1 only reports that
                // quality is automatic, and other values do nothing.
                if (which == 0) {
                    String[] speedLabels = {"0.5x", "0.75x", "1.0x (기본)", "1.25x", "1.5x", "2.0x"};
                    dialogs.DialogBuilder builder = new dialogs.DialogBuilder(playbackActivity).setTitle("재생속도");
                    CharSequence[] items = (CharSequence[]) speedLabels;
                    // Labels and rates are parallel arrays of six entries each. Entry i in one
                    // must match entry i in the other, for example "1.5x" with 1.5f.
                    SpeedSelectListener listener = new SpeedSelectListener(playbackActivity, new float[]{0.5f, 0.75f, 1.0f, 1.25f, 1.5f, 2.0f}, speedLabels);
                    dialogs.DialogParams params = builder.params;
                    params.items = items;
                    params.itemClickListener = listener;
                    builder.create().show();
                    return;
                } else if (which == 1) {
                    Toast.makeText(playbackActivity, "화질은 자동 설정됩니다", 0).show();
                    return;
                } else {
                    return;
                }
            }
        }
    }
}
