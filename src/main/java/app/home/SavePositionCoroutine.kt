/*
 * Stores the given playback position, sending movie ids through stripIdSuffix to the movie record
 * and other ids to episode history.
 */
package app.home

import com.example.tvapp.data.local.MovieRepository
import com.example.tvapp.ui.PlaybackActivity

internal suspend fun savePositionCoroutine(
    activity: PlaybackActivity,
    repository: MovieRepository,
    position: Long,
) {
    try {
        val isMovie = activity.isMovieId(activity.videoId)
        if (isMovie) {
            val movieId = activity.stripIdSuffix(activity.videoId)
            repository.updateMovieLastPosition(movieId, position)
        } else {
            repository.updatePlaybackPosition(activity.videoId, position)
        }
    } catch (e: Exception) {
        // Failures are printed and not rethrown, so callers get no signal.
        e.printStackTrace()
    }
}
