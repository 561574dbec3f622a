/*
 * Starts playback resolution for one episode by handing PlaybackFallback a PlayRequest with a zero
 * start position, then waits for it.
 */
package app.ui

import app.core.PlayRequest
import app.core.PlaybackFallback
import com.example.tvapp.DetailsActivity

class DetailsLoader(
    private val activity: DetailsActivity,
    private val videoUrl: String,
    private val episodeId: String
) {
    suspend fun load() {
        PlaybackFallback.resolvePlaybackUrl(
            PlayRequest(activity, videoUrl, episodeId, 0)
        )
    }
}
