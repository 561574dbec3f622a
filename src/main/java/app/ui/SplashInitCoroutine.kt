package app.ui

import com.example.tvapp.SplashActivity
import com.example.tvapp.TvApplication
import kotlinx.coroutines.withTimeoutOrNull

class SplashInitCoroutine(
    private val activity: SplashActivity
) {
    suspend fun start() {
        val TIMEOUT_MS = 15000L
        try {
            val app = activity.application as TvApplication
            // Initialization is capped at 15000 ms. A timeout yields null and startup continues.
            withTimeoutOrNull(TIMEOUT_MS) {
                AppStartupCoroutine(app).initialize()
            }
            app.movieRepository.resetNonMovieEpisodeCache()
            // goToMain is called on both the success path and the exception path, so the
            // splash always moves on.
            activity.goToMain()
        } catch (e: Exception) {
            e.message
            activity.goToMain()
        }
    }
}
