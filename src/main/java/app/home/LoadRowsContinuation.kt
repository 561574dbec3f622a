/*
 * Adds details to movies in batches of ten. Each batch's lookups run concurrently in the given
 * scope, and matching results are copied onto the original movie objects. Changed movies are
 * posted to the UI thread through UpdateRowsTask with 0. Any Exception silently ends the pass.
 */
package app.home

import com.example.tvapp.TvApplication
import com.example.tvapp.model.Movie
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.yield

suspend fun loadRowsContinuation(owner: MainBrowseFragment, movies: List<Movie>, scope: CoroutineScope) {
    try {
        val application = owner.requireActivity().application
        val repository = (application as TvApplication).movieRepository
        // For example, 25 movies give batches of 10, 10 and 5, and each batch completes before the
        // next begins.
        for (chunk in movies.chunked(10)) {
            val detailDeferred = chunk.map { movie ->
                scope.async { fetchMovieContinuation(repository, movie) }
            }
            val details = detailDeferred.awaitAll()
            val updatedMovies = ArrayList<Movie>()
            details.forEachIndexed { index, result ->
                if (result != null) {
                    // Results line up with chunk by index because awaitAll keeps input order, and
                    // the title check skips a result for a different movie.
                    val originalMovie = chunk[index]
                    if (originalMovie.title == result.title) {
                        originalMovie.tmdbBackdropPath = result.tmdbBackdropPath
                        originalMovie.tmdbPosterPath = result.tmdbPosterPath
                        originalMovie.tmdbOverview = result.tmdbOverview
                        originalMovie.tmdbVoteAverage = result.tmdbVoteAverage
                        originalMovie.tmdbGenres = result.tmdbGenres
                        originalMovie.tmdbCast = result.tmdbCast
                        updatedMovies.add(originalMovie)
                    }
                }
            }
            if (updatedMovies.isNotEmpty()) {
                owner.activity?.runOnUiThread(UpdateRowsTask(updatedMovies, owner, 0))
            }
            // 다음 묶음 전에 다른 코루틴에 실행을 양보한다
            yield()
        }
    } catch (e: Exception) {
    }
}
