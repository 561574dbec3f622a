/*
 * Refreshes the details screen with a movie record obtained from the repository on the IO
 * dispatcher, rebinding the views only when poster, backdrop, cast or overview differ from what is
 * displayed.
 */
package app.ui

import com.example.tvapp.DetailsActivity
import com.example.tvapp.TvApplication
import com.example.tvapp.model.Movie
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoadMovieDetails(
    private val activity: DetailsActivity,
    private val movie: Movie,
) {
    suspend operator fun invoke() {
        try {
            val app = activity.application as TvApplication
            val repo = app.movieRepository
            val fetched = withContext(Dispatchers.IO) {
                FetchMovieDetails(repo, movie).invoke()
            }
            // With no movie displayed, each comparison is against null, so a fetched movie whose
            // four fields are all null is never bound.
            val current = activity.currentMovie
            // Only update if fetched data differs from what's displayed
            if (fetched.tmdbPosterPath != current?.tmdbPosterPath
                || fetched.tmdbBackdropPath != current?.tmdbBackdropPath
                || fetched.tmdbCast != current?.tmdbCast
                || fetched.tmdbOverview != current?.tmdbOverview
            ) {
                activity.currentMovie = fetched
                activity.bindMovie(fetched)
            }
        } catch (e: Exception) {
        }
    }
}
