/*
 * One-shot listener that seeks to the position in the shared ref on the first ready state and then
 * unregisters, so later ready transitions do not seek again.
 */
package app.home

import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import kotlin.jvm.internal.Ref

internal class SeekToRefOnReadyListener(
    private val player: ExoPlayer,
    private val positionRef: Ref.LongRef,
) : Player.Listener {
    override fun onPlaybackStateChanged(playbackState: Int) {
        if (playbackState == Player.STATE_READY) {
            player.seekTo(positionRef.element)
            player.removeListener(this)
        }
    }
}
