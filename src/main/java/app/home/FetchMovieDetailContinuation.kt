/*
 * Fetches a movie's details from the repository and turns any thrown Exception into a null result.
 */
package app.home

import com.example.tvapp.data.local.MovieRepository
import com.example.tvapp.model.Movie

suspend fun fetchMovieDetailContinuation(repository: MovieRepository, movie: Movie): Movie? {
    return try {
        repository.getOrFetchMovie(movie)
    } catch (e: Exception) {
        null
    }
}
