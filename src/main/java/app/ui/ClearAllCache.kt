package app.ui

import android.content.Context
import android.widget.Toast
import coil.Coil
import com.example.tvapp.SettingsActivity
import com.example.tvapp.TvApplication
import scraper.SiteScraper

/**
 * Clears all caches: the repository cache, the scraper cache in SiteScraper,
 * the Coil memory cache, and sets the cache_cleared flag in SharedPreferences.
 */
class ClearAllCache(private val activity: SettingsActivity) {
    suspend operator fun invoke() {
        try {
            val app = activity.application as TvApplication
            val repo = app.movieRepository
            // The repository clear runs first; if it throws, the scraper cache, Coil cache and
            // flag are left unchanged.
            repo.clearAllCache()

            // Clear scraper cache in SiteScraper
            SiteScraper.cache.clear()

            // Clear Coil memory cache
            Coil.imageLoader(activity.applicationContext).memoryCache?.clear()

            // Mark that the cache was cleared
            val prefs = activity.getSharedPreferences("tvapp_prefs", Context.MODE_PRIVATE)
            prefs.edit().putBoolean("cache_cleared", true).apply()

            Toast.makeText(activity, "캐시가 삭제되었습니다", Toast.LENGTH_SHORT).show()
            // Update homepage URL display
            activity.tvHomepageUrl.text = SiteScraper.baseUrl
        } catch (e: Exception) {
            Toast.makeText(activity, "캐시 삭제 실패: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }
}
