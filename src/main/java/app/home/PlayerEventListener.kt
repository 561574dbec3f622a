/*
 * Reacts to ExoPlayer state changes and errors for a PlaybackActivity, sharing its spinner,
 * handler, retry counter and flags. Ready and end states launch coroutines on the activity's
 * lifecycle scope to save the video URL and mark the video completed. Errors before the first
 * ready state retry after a delay, and once retries run out, non-mp4 sources hand off to a
 * fallback activity.
 */
package app.home

import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import app.core.PlaybackFallback
import com.example.tvapp.TvApplication
import com.example.tvapp.ui.PlaybackActivity
import kotlinx.coroutines.launch

class PlayerEventListener(private val activity: PlaybackActivity) : Player.Listener {

    override fun onPlaybackStateChanged(playbackState: Int) {
        when (playbackState) {
            Player.STATE_BUFFERING -> {
                activity.bufferingSpinner.visibility = View.VISIBLE
            }

            Player.STATE_ENDED -> {
                activity.bufferingSpinner.visibility = View.GONE

                // Completion is recorded only for a known video id; an empty id skips the database
                // write.
                if (activity.videoId.isNotEmpty()) {
                    val repo = (activity.application as TvApplication).movieRepository
                    activity.lifecycleScope.launch { markCompletedCoroutine(activity, repo) }
                }
            }

            Player.STATE_READY -> {
                activity.bufferingSpinner.visibility = View.GONE
                activity.handler.removeCallbacks(activity.hideControlsTask)
                // Reaching ready resets the retry budget and sets reachedReady, which makes
                // onPlayerError return early afterwards.
                activity.retryCount = 0
                activity.reachedReady = true

                // videoUrlSaved acts as a once-only flag here: the URL is saved on the first ready
                // state only.
                if (!activity.videoUrlSaved && activity.videoId.isNotEmpty()) {
                    activity.videoUrlSaved = true
                    val videoUrl = activity.intent.getStringExtra("VideoUrl")
                    if (!videoUrl.isNullOrEmpty()) {
                        activity.lifecycleScope.launch { saveVideoUrlCoroutine(activity, videoUrl) }
                    }
                }
            }

            Player.STATE_IDLE -> {
                activity.bufferingSpinner.visibility = View.GONE
            }
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        activity.bufferingSpinner.visibility = View.GONE
        activity.handler.removeCallbacks(activity.hideControlsTask)

        if (activity.reachedReady) return

        val originalUrl = activity.intent.getStringExtra("VideoUrl") ?: ""
        // Any URL containing .mp4, case-insensitively, counts as direct and is retried by
        // re-preparing the same player rather than by falling back.
        val isDirectMp4 = originalUrl.lowercase().contains(".mp4")

        if (isDirectMp4) {
            // Post-increment compares the old count: with maxRetries of 3, errors at counts 0, 1
            // and 2 retry after 1500 ms and the fourth error shows the toast.
            if (activity.retryCount++ < activity.maxRetries) {
                activity.handler.postDelayed({
                    activity.player?.prepare()
                    activity.player?.play()
                }, 1500)
            } else {
                Toast.makeText(activity, "재생 오류: ${error.errorCodeName}", Toast.LENGTH_LONG).show()
            }
            return
        }

        // Other sources re-prepare through PlaybackRunnable and share the same retry counter.
        if (activity.retryCount++ < activity.maxRetries) {
            activity.handler.postDelayed(PlaybackRunnable(activity, 1), 1500)
            return
        }

        // An empty OriginalUrl extra is treated like a missing one, so VideoUrl is used instead;
        // if both are absent, the error toast is shown.
        val fallbackUrl = activity.intent.getStringExtra("OriginalUrl")
            .takeIf { !it.isNullOrEmpty() }
            ?: activity.intent.getStringExtra("VideoUrl")
            ?: ""

        if (fallbackUrl.isNotEmpty()) {
            // The fallback activity receives the current position, 0 when no player exists, and
            // this activity then finishes.
            PlaybackFallback.openFallbackActivity(
                activity,
                fallbackUrl,
                activity.videoId,
                activity.player?.currentPosition ?: 0L
            )
            activity.finish()
        } else {
            Toast.makeText(activity, "재생 오류: ${error.errorCodeName}", Toast.LENGTH_LONG).show()
        }
    }
}
