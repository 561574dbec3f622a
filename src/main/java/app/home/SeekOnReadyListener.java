/*
 * Delays a seek until the player first reaches STATE_READY, then removes itself, so later returns
 * to the ready state, such as after buffering, do not seek again.
 */
package app.home;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

public final class SeekOnReadyListener implements Player.Listener {
    public final ExoPlayer player;
    public final long positionMs;

    public SeekOnReadyListener(ExoPlayer player, long positionMs) {
        this.player = player;
        this.positionMs = positionMs;
    }

    @Override
    public final void onPlaybackStateChanged(int state) {
        if (state == Player.STATE_READY) {
            this.player.seekTo(this.positionMs);
            this.player.removeListener(this);
        }
    }
}
