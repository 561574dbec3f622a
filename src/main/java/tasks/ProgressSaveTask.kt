package tasks

import androidx.lifecycle.lifecycleScope
import app.home.savePositionCoroutine
import com.example.tvapp.TvApplication
import com.example.tvapp.ui.PlaybackActivity
import kotlinx.coroutines.launch

/**
 * PlaybackActivity's progress task: while playback is not paused it saves the current position
 * (5 s or more, as saveProgress does) through savePositionCoroutine, then runs again after
 * intervalSeconds. onStop removes it; onStart posts it again.
 */
class ProgressSaveTask(private val intervalSeconds: Int, private val activity: PlaybackActivity) : Runnable {
    override fun run() {
        val player = activity.player
        if (!activity.paused && player != null && activity.videoId.isNotEmpty()) {
            val position = player.currentPosition
            if (position >= 5_000) {
                val repository = (activity.application as TvApplication).movieRepository
                activity.lifecycleScope.launch { savePositionCoroutine(activity, repository, position) }
            }
        }
        activity.handler.postDelayed(this, intervalSeconds * 1000L)
    }
}
