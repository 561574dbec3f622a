/*
 * Looks up the saved playback position for the current video and, when it exceeds five seconds,
 * seeks there immediately or once the player becomes ready, showing a toast. Episodes with no
 * useful position get a second lookup under an id with the category token rewritten.
 */
package app.home

import android.widget.Toast
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.example.tvapp.data.local.MovieRepository
import com.example.tvapp.ui.PlaybackActivity
import kotlin.jvm.internal.Ref

internal suspend fun resumePositionCoroutine(
    activity: PlaybackActivity,
    repository: MovieRepository,
    player: ExoPlayer,
) {
    // A LongRef holds the position so SeekToRefOnReadyListener can read it later.
    val positionRef = Ref.LongRef()

    if (!activity.isMovieId(activity.videoId)) {
        val history = repository.getWatchHistory(activity.videoId)
        positionRef.element = history?.lastPosition ?: 0L
    } else {
        val movieId = activity.stripIdSuffix(activity.videoId)
        positionRef.element = repository.getMovieLastPosition(movieId)
    }

    // Positions of 5000 ms or less count as no progress; for example, 3000 ms triggers the second
    // lookup, whose result replaces the first even when it is 0.
    if (positionRef.element <= 5000L && !activity.isMovieId(activity.videoId)) {
        var id = activity.videoId
        val category = when {
            id.contains("_drama_") -> "드라마"
            id.contains("_movie_") -> "영화"
            id.contains("_variety_") -> "예능"
            id.contains("_animation_") -> "애니"
            id.contains("_popular_") -> "인기영상"
            id.contains("_hot_") -> "오늘의 핫업데이트"
            else -> null
        }
        // Look the history up again with the category token replaced by its Korean label
        if (category != null) {
            val underscoredCategory = "_$category"
            val separator = "_"
            // For example, an id like a_drama_7 becomes a_드라마_7; ids with no known token are
            // looked up unchanged.
            id = id.replace("_drama_", "${underscoredCategory}${separator}").replace("_movie_", "${underscoredCategory}${separator}").replace("_variety_", "${underscoredCategory}${separator}").replace("_animation_", "${underscoredCategory}${separator}").replace("_popular_", "${underscoredCategory}${separator}").replace("_hot_", "${underscoredCategory}${separator}")
        }
        val history = repository.getWatchHistory(id)
        positionRef.element = history?.lastPosition ?: 0L
    }

    if (positionRef.element > 5000L) {
        if (player.playbackState == Player.STATE_READY) {
            player.seekTo(positionRef.element)
        } else {
            player.addListener(SeekToRefOnReadyListener(player, positionRef))
        }
        Toast.makeText(activity, "이전 위치부터 재생합니다", Toast.LENGTH_SHORT).show()
    }
}
