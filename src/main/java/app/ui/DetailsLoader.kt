package app.ui

import app.core.PlayRequest
import app.core.PlaybackFallback
import com.example.tvapp.DetailsActivity

class DetailsLoader(
    private val activity: DetailsActivity,
    private val title: String,
    private val movieId: String
) {
    /**
     * Resolves with position 0, so playback starts from the beginning.
     */
    suspend fun load() {
        PlaybackFallback.resolvePlaybackUrl(
            PlayRequest(activity, title, movieId, 0)
        )
    }
}
