/*
 * Runs cache warm-up for the application and swallows any Exception, so failures never reach
 * callers.
 */
package app.ui

import cache.CacheWarmer
import com.example.tvapp.TvApplication

class WarmUpCacheJob(private val application: TvApplication) {

    suspend fun run() {
        try {
            CacheWarmer.warmUp(application)
        } catch (e: Exception) {
        }
    }
}
