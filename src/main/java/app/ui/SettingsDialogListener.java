/*
 * Confirm-button handler for the settings dialogs. choice selects which coroutine starts in the
 * SettingsActivity lifecycle scope, and the pressed button index is ignored. Choice 0 clears movie
 * and episode info, 1 detects the site address automatically, and any other value clears all
 * caches.
 */
package app.ui;

import android.content.DialogInterface;

import com.example.tvapp.SettingsActivity;
import androidx.lifecycle.LifecycleOwnerKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class SettingsDialogListener implements DialogInterface.OnClickListener {
    /**
     * Set by SettingsClickListener: 2 from the full-clear dialog, 0 from the partial-clear dialog,
     * and 1 from the address dialog's neutral button.
     */
    public final int choice;
    public final SettingsActivity activity;

    public SettingsDialogListener(SettingsActivity settingsActivity, int choice) {
        this.choice = choice;
        this.activity = settingsActivity;
    }

    public final void onClick(DialogInterface dialogInterface, int which) {
        int choice = this.choice;
        SettingsActivity settingsActivity = this.activity;
        switch (choice) {
            case 0: {
                Intrinsics.checkNotNullParameter(settingsActivity, "this$0");
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(settingsActivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> new ClearMovieAndEpisodeCache(settingsActivity).invoke(continuation));
                return;
            }
            case 1: {
                Intrinsics.checkNotNullParameter(settingsActivity, "this$0");
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(settingsActivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> new DetectHomepageUrl(settingsActivity).invoke(continuation));
                return;
            }
            default: {
                Intrinsics.checkNotNullParameter(settingsActivity, "this$0");
                // Default branch, so any choice other than 0 or 1, including the 2 passed for a
                // full clear, ends up clearing everything.
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(settingsActivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> new ClearAllCache(settingsActivity).invoke(continuation));
                return;
            }
        }
    }
}
