/*
 * Hands the video URL, episode id and start position to PlaybackFallback as one PlayRequest.
 */
package app.ui

import app.core.PlayRequest
import app.core.PlaybackFallback
import com.example.tvapp.DetailsActivity

suspend fun DetailsActivity.loadDetails(videoUrl: String, episodeId: String, startPosition: Long) {
    PlaybackFallback.resolvePlaybackUrl(
        PlayRequest(this@loadDetails, videoUrl, episodeId, startPosition)
    )
}
