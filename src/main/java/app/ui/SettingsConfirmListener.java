package app.ui;

import android.content.DialogInterface;
import android.widget.TextView;

import app.core.VersionInfo;

import com.example.tvapp.SettingsActivity;
import androidx.lifecycle.LifecycleOwnerKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/**
 * Positive button of the settings dialogs. Kind 1 saves the address typed into the change-address
 * dialog (first is its input, second the activity); kind 2 downloads the update (first is the
 * activity, second the version info).
 */
public final class SettingsConfirmListener implements DialogInterface.OnClickListener {
    public final Object first;
    public final int kind;
    public final Object second;

    public SettingsConfirmListener(Object first, int kind, Object second) {
        this.first = first;
        this.kind = kind;
        this.second = second;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        if (this.kind == 1) {
            TextView input = (TextView) this.first;
            SettingsActivity settingsActivity = (SettingsActivity) this.second;
            String url = input.getText().toString().trim();
            // An empty input changes nothing.
            if (url.length() > 0) {
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(settingsActivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> new SaveHomepageUrl(url, settingsActivity).invoke(continuation));
            }
        } else {
            SettingsActivity settingsActivity = (SettingsActivity) this.first;
            VersionInfo versionInfo = (VersionInfo) this.second;
            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(settingsActivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> DownloadUpdateKt.downloadUpdate(settingsActivity, versionInfo, continuation));
        }
    }
}
