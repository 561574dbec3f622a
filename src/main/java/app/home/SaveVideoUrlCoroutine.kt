/*
 * Stores the played URL on the current episode record with a null subtitle URL, ignoring any
 * failure.
 */
package app.home

import com.example.tvapp.TvApplication
import com.example.tvapp.ui.PlaybackActivity

internal suspend fun saveVideoUrlCoroutine(activity: PlaybackActivity, videoUrl: String) {
    try {
        val repo = (activity.application as TvApplication).movieRepository
        repo.updateEpisodeVideoAndSubtitleUrl(activity.videoId, videoUrl, null)
    } catch (ex: Exception) {
    }
}
