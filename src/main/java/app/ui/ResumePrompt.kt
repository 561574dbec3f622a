/*
 * Decides how an episode starts from its saved position. fromStart goes straight to
 * PlaybackFallback, a position above five seconds asks the user through a dialog whose buttons
 * hand off to the listeners, and anything else loads from zero through DetailsLoader.
 */
package app.ui

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import app.core.PlayRequest
import app.core.PlaybackFallback
import com.example.tvapp.DetailsActivity
import com.example.tvapp.data.local.MovieRepository
import kotlinx.coroutines.launch

class ResumePrompt(
    private val activity: DetailsActivity,
    private val fromStart: Boolean,
    private val videoUrl: String,
    private val episodeId: String,
    private val position: Long,
    private val repository: MovieRepository
) {
    suspend fun show() {
        // Returns without prompting once the activity is finishing, so no dialog is built on a
        // closing window.
        if (activity.isFinishing) return
        if (fromStart) {
            // Keeps the stored position and passes the videoUrl as originalUrl.
            PlaybackFallback.resolvePlaybackUrl(PlayRequest(activity, videoUrl, episodeId, position, videoUrl))
        } else if (position > 5000L) {
            // Example: 125000 ms gives 2 minutes and 5 seconds, shown as 2분 05초.
            val minutes = (position / 1000 / 60).toInt()
            val seconds = (position / 1000 % 60).toInt()
            val timeStr = String.format("%d분 %02d초", minutes, seconds)
            AlertDialog.Builder(activity)
                .setTitle("이어보기")
                .setMessage("$timeStr 부터 이어보시겠습니까?")
                .setPositiveButton("이어보기", DetailsConfirmListener(activity, videoUrl, episodeId, position))
                .setNegativeButton("처음부터", StartOverClickListener(activity, repository, videoUrl, episodeId))
                .create()
                .show()
        } else {
            // Launched in lifecycleScope rather than awaited, so show returns first and the load
            // is cancelled if the activity is destroyed.
            activity.lifecycleScope.launch {
                DetailsLoader(activity, videoUrl, episodeId).load()
            }
        }
    }
}
