package app.home

import com.example.tvapp.TvApplication
import com.example.tvapp.model.Movie
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.yield

suspend fun loadAllRowsContinuation(
    owner: MainBrowseFragment,
    rows: List<Triple<String, String, List<Movie>>>,
    scope: CoroutineScope,
) {
    try {
        val application = owner.requireActivity().application
        val repository = (application as TvApplication).movieRepository
        // All rows are flattened in order, so a chunk can span two rows.
        val flatMovies = ArrayList<Movie>()
        for (row in rows) {
            flatMovies.addAll(row.third)
        }
        for (chunk in flatMovies.chunked(10)) {
            val detailDeferred = chunk.map { movie ->
                scope.async { fetchMovieDetailContinuation(repository, movie) }
            }
            val details = detailDeferred.awaitAll()
            val updatedMovies = ArrayList<Movie>()
            for (result in details) {
                if (result == null) continue
                if (result.title == null) continue
                // This matches by title across every row, so every card of that title (a title can
                // sit in the hot row, its category row and the popular row) gets the details.
                for (movie in flatMovies.filter { it.title == result.title }) {
                    movie.tmdbBackdropPath = result.tmdbBackdropPath
                    movie.tmdbPosterPath = result.tmdbPosterPath
                    movie.tmdbOverview = result.tmdbOverview
                    movie.tmdbVoteAverage = result.tmdbVoteAverage
                    movie.tmdbGenres = result.tmdbGenres
                    movie.tmdbCast = result.tmdbCast
                    updatedMovies.add(movie)
                }
            }
            if (updatedMovies.isNotEmpty()) {
                // If the fragment has no activity, this chunk's update is skipped.
                owner.activity?.runOnUiThread(UpdateRowsTask(updatedMovies, owner, 1))
            }
            // 다음 묶음 전에 다른 코루틴에 실행을 양보한다
            yield()
        }
    } catch (e: Exception) {
    }
}
