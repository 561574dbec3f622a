package app.home

import com.example.tvapp.data.local.MovieRepository
import com.example.tvapp.model.Movie

/** 영화 상세 정보를 가져온다. 실패하면 null 을 반환한다. */
suspend fun fetchMovieContinuation(repository: MovieRepository, movie: Movie): Movie? {
    // Exceptions become null, so one failure doesn't fail awaitAll for its chunk.
    return try {
        repository.getOrFetchMovie(movie)
    } catch (e: Exception) {
        null
    }
}
