package app.home;

import android.content.DialogInterface;
import android.widget.Toast;

import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;

import com.example.tvapp.ui.PlaybackActivity;
import kotlin.jvm.internal.Intrinsics;

/**
 * Dialog handler. speedValues and speeds are parallel arrays indexed by the clicked item.
 */
public final class SpeedSelectListener implements DialogInterface.OnClickListener {
    public final PlaybackActivity activity;
    public final float[] speedValues;
    public final String[] speeds;

    public SpeedSelectListener(PlaybackActivity activity, float[] speedValues, String[] speeds) {
        this.activity = activity;
        this.speedValues = speedValues;
        this.speeds = speeds;
    }

    @Override
    public final void onClick(DialogInterface dialog, int idx) {
        PlaybackActivity activity = this.activity;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        float[] speedValues = this.speedValues;
        Intrinsics.checkNotNullParameter(speedValues, "$speedValues");
        String[] speeds = this.speeds;
        Intrinsics.checkNotNullParameter(speeds, "$speeds");
        Player player = activity.player;
        if (player != null) {
            // If there is no player the speed is not applied, but the toast below is still shown.
            player.setPlaybackParameters(new PlaybackParameters(speedValues[idx]));
        }

        // 0 is Toast.LENGTH_SHORT.
        Toast.makeText(activity, (CharSequence)("속도: " + speeds[idx]), 0).show();
    }
}
