package app.ui

import app.core.PlayRequest
import app.core.PlaybackFallback
import com.example.tvapp.DetailsActivity
import com.example.tvapp.data.local.MovieRepository

suspend fun DetailsActivity.playFromStart(movieRepository: MovieRepository, videoUrl: String, episodeId: String) {
    // 저장된 재생 위치를 0으로 초기화한 뒤 위치 0부터 재생 요청
    // (episodeId names the played episode, whose watch history PlaybackActivity would resume)
    movieRepository.updateMovieLastPosition(movieKey, 0L)
    movieRepository.updatePlaybackPosition(episodeId, 0L)
    PlaybackFallback.resolvePlaybackUrl(PlayRequest(this@playFromStart, videoUrl, episodeId, 0L))
}
