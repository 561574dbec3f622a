/*
 * Stores a captured video URL for the episode the player activity is showing, passing null as the
 * subtitle URL; failures are only printed.
 */
package app.ui

import com.example.tvapp.TvApplication
import com.example.tvapp.WebViewActivity

/**
 * Persists the captured video URL for the current episode.
 */
class UpdateEpisodeVideoUrl(
    private val activity: WebViewActivity,
    private val videoUrl: String,
) {
    suspend operator fun invoke() {
        try {
            val app = activity.application as TvApplication
            val repo = app.movieRepository
            repo.updateEpisodeVideoAndSubtitleUrl(activity.episodeId, videoUrl, null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
