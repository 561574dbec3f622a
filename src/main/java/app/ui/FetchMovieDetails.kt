package app.ui

import com.example.tvapp.data.local.MovieRepository
import com.example.tvapp.model.Movie

/**
 * Calls repository.getOrFetchMovie(movie).
 * MovieRepository.getOrFetchMovie is already a suspend fun.
 */
class FetchMovieDetails(
    private val repository: MovieRepository,
    private val movie: Movie,
) {
    /**
     * Exceptions from the repository propagate, so callers must catch them.
     */
    suspend operator fun invoke(): Movie = repository.getOrFetchMovie(movie)
}
