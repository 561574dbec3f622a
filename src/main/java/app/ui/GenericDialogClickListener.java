/*
 * Dialog click handler whose behaviour is fixed by kind, with target cast to match. On the splash
 * screen it records when an update failed and continues to the main screen. In the browse fragment
 * it starts a cache-clearing coroutine. During playback it acts as an options menu.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.Toast;

import app.home.ClearCacheCoroutineKt;
import app.home.MainBrowseFragment;
import app.home.SpeedSelectListener;

import com.example.tvapp.SplashActivity;
import com.example.tvapp.ui.PlaybackActivity;

import androidx.lifecycle.LifecycleOwnerKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class GenericDialogClickListener implements DialogInterface.OnClickListener {
    /**
     * 0 expects a SplashActivity, 1 a MainBrowseFragment, and any other value a PlaybackActivity.
     */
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
                Intrinsics.checkNotNullParameter(splashActivity, "this$0");
                long currentTimeMillis = System.currentTimeMillis();
                SharedPreferences sharedPreferences = splashActivity.getSharedPreferences("tvapp_prefs", Context.MODE_PRIVATE);
                Intrinsics.checkNotNullExpressionValue(sharedPreferences, "getSharedPreferences(...)");
                // apply() writes asynchronously, so goToMain does not wait for the disk write. The
                // stored millisecond timestamp shares the tvapp_prefs file with the skipped update
                // version.
                sharedPreferences.edit().putLong("update_failed_time", currentTimeMillis).apply();
                splashActivity.goToMain();
                return;
            }
            case 1: {
                MainBrowseFragment mainBrowseFragment = (MainBrowseFragment) target;
                Intrinsics.checkNotNullParameter(mainBrowseFragment, "this$0");
                // Runs in the fragment's lifecycle scope, so destroying the fragment cancels the
                // clearing.
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(mainBrowseFragment), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> ClearCacheCoroutineKt.clearCacheCoroutine(mainBrowseFragment, continuation));
                return;
            }
            default: {
                PlaybackActivity playbackActivity = (PlaybackActivity) target;
                Intrinsics.checkNotNullParameter(playbackActivity, "this$0");
                // which is the index of the chosen menu item: 0 opens the speed picker, 1 shows a
                // notice that quality is set automatically, and any other index does nothing.
                if (which == 0) {
                    String[] speedLabels = {"0.5x", "0.75x", "1.0x (기본)", "1.25x", "1.5x", "2.0x"};
                    AlertDialog.Builder builder = new AlertDialog.Builder(playbackActivity).setTitle("재생속도");
                    // Labels and speeds are parallel arrays: the item at index 4, "1.5x", maps to
                    // 1.5f, so both arrays must keep the same length and order.
                    SpeedSelectListener listener = new SpeedSelectListener(playbackActivity, new float[]{0.5f, 0.75f, 1.0f, 1.25f, 1.5f, 2.0f}, speedLabels);
                    builder.setItems(speedLabels, listener);
                    builder.create().show();
                    return;
                } else if (which == 1) {
                    Toast.makeText(playbackActivity, "화질은 자동 설정됩니다", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    return;
                }
            }
        }
    }
}
