/*
 * Marks the current video as watched, routing movie ids to the movie record and other ids to
 * episode history, then confirms with a toast.
 */
package app.home

import android.widget.Toast
import com.example.tvapp.data.local.MovieRepository
import com.example.tvapp.ui.PlaybackActivity

internal suspend fun markCompletedCoroutine(activity: PlaybackActivity, repository: MovieRepository) {
    try {
        val isMovie = activity.isMovieId(activity.videoId)
        if (isMovie) {
            val movieId = activity.stripIdSuffix(activity.videoId)
            repository.markMovieAsCompleted(movieId)
        } else {
            repository.markAsCompleted(activity.videoId)
        }
        Toast.makeText(activity, "시청 완료", Toast.LENGTH_SHORT).show()
    } catch (e: Exception) {
        // Failures are only printed; no toast is shown.
        e.printStackTrace()
    }
}
