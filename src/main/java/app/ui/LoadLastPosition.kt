package app.ui

import com.example.tvapp.DetailsActivity
import com.example.tvapp.TvApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoadLastPosition(
    private val activity: DetailsActivity,
    private val fromStart: Boolean,
    private val videoUrl: String,
    private val episodeId: String
) {
    /**
     * The lookup uses activity.movieKey, not episodeId. The prompt then runs on Main because it may
     * build a dialog.
     */
    suspend fun load() {
        val app = activity.application as TvApplication
        val repository = app.movieRepository
        val position = repository.getMovieLastPosition(activity.movieKey)
        withContext(Dispatchers.Main) {
            ResumePrompt(activity, fromStart, videoUrl, episodeId, position, repository).show()
        }
    }
}
