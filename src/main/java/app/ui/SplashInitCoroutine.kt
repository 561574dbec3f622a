package app.ui

import com.example.tvapp.SplashActivity
import com.example.tvapp.TvApplication
import kotlinx.coroutines.withTimeoutOrNull

class SplashInitCoroutine(
    private val activity: SplashActivity
) {
    suspend fun start() {
        val timeoutMs = 15000L
        try {
            val app = activity.application as TvApplication
            // Initialization is capped at 15000 ms. A timeout yields null and startup continues.
            withTimeoutOrNull(timeoutMs) {
                AppStartupCoroutine(app).initialize()
            }
            app.movieRepository.resetNonMovieEpisodeCache()
            // Unless the start is cancelled, goToMain runs on success and on any failure, so the
            // splash always moves on.
            activity.goToMain()
        } catch (e: kotlinx.coroutines.CancellationException) {
            throw e
        } catch (e: Exception) {
            activity.goToMain()
        }
    }
}
