package app.ui

import android.view.View
import com.example.tvapp.DetailsActivity
import com.example.tvapp.TvApplication
import com.example.tvapp.model.Movie
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoadMovieDetailsJob(private val activity: DetailsActivity, private val movie: Movie) {

    suspend fun run() {
        try {
            activity.loadingSpinner.visibility = View.VISIBLE

            val repository = (activity.application as TvApplication).movieRepository

            // 영화 상세 데이터 추가 로딩
            val detailed = withContext(Dispatchers.IO) { FetchMovieDetails(repository, movie).invoke() }

            // 원본 객체 갱신
            activity.currentMovie = detailed
            activity.loadingSpinner.visibility = View.GONE
            
            // 영화 로드 완료 상태 설정
            activity.movieLoaded = true
            // 플레이 버튼 활성화
            activity.playButton.isEnabled = true

            // 영화 상세 정보 바인딩
            activity.bindMovie(detailed)

            // 에피소드 데이터가 있으면 표시
            if (detailed.episodes.isNotEmpty()) {
                activity.showEpisodes(detailed.episodes)
            }

            // The flag is cleared before playback starts, so a later run never starts playback
            // again. Playback uses the first episode if there is one, otherwise the whole movie.
            if (activity.pendingAutoPlay) {
                activity.pendingAutoPlay = false
                if (detailed.episodes.isNotEmpty())
                    activity.playEpisode(detailed.episodes[0])
                else
                    activity.playMovie()
            }

        } catch (e: Exception) {
            // On failure the spinner is hidden and play is still enabled, so the screen never
            // stays stuck loading. currentMovie keeps its earlier value and nothing is bound.
            activity.loadingSpinner.visibility = View.GONE
            
            // 로드 실패 시에도 상태 설정
            activity.movieLoaded = true
            // 플레이 버튼 활성화
            activity.playButton.isEnabled = true
        }
    }
}
