/*
 * Saves the given playback position for the player activity's current episode through the movie
 * repository; any exception is swallowed, so a failed save goes unreported.
 */
package app.ui

import com.example.tvapp.TvApplication
import com.example.tvapp.WebViewActivity

/**
 * Updates the playback position for the current episode.
 */
class UpdatePlaybackPosition(
    private val activity: WebViewActivity,
    private val position: Long,
) {
    suspend operator fun invoke() {
        try {
            val app = activity.application as TvApplication
            val repo = app.movieRepository
            repo.updatePlaybackPosition(activity.episodeId, position)
        } catch (e: Exception) {
        }
    }
}
