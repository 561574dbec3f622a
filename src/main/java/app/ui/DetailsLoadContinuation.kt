package app.ui

import app.core.PlayRequest
import app.core.PlaybackFallback
import com.example.tvapp.DetailsActivity

suspend fun DetailsActivity.loadDetails(movieId: String, movieTitle: String, startPosition: Long) {
    PlaybackFallback.resolvePlaybackUrl(
        PlayRequest(this@loadDetails, movieId, movieTitle, startPosition)
    )
}
