/*
 * Applies the playback speed picked in a dialog and confirms it with a toast. The clicked index
 * selects both the speed and its label, so both arrays must be at least as long as the dialog's
 * item list.
 */
package app.home;

import android.content.DialogInterface;
import android.widget.Toast;

import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;

import com.example.tvapp.ui.PlaybackActivity;
import kotlin.jvm.internal.Intrinsics;

/**
 * Dialog handler. speedValues and speedLabels are parallel arrays indexed by the clicked item.
 */
public final class SpeedSelectListener implements DialogInterface.OnClickListener {
    public final PlaybackActivity activity;
    public final float[] speedValues;
    public final String[] speedLabels;

    public SpeedSelectListener(PlaybackActivity activity, float[] speedValues, String[] speedLabels) {
        this.activity = activity;
        this.speedValues = speedValues;
        this.speedLabels = speedLabels;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        PlaybackActivity activity = this.activity;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        float[] speedValues = this.speedValues;
        Intrinsics.checkNotNullParameter(speedValues, "$speedValues");
        String[] speedLabels = this.speedLabels;
        Intrinsics.checkNotNullParameter(speedLabels, "$speeds");
        Player player = activity.player;
        // Without a player the speed is not applied, but the toast below is still shown.
        if (player != null) {
            // For example, with speeds 0.5, 1.0 and 1.5, clicking item 2 sets 1.5.
            player.setPlaybackParameters(new PlaybackParameters(speedValues[which]));
        }

        Toast.makeText(activity, "속도: " + speedLabels[which], Toast.LENGTH_SHORT).show();
    }
}
