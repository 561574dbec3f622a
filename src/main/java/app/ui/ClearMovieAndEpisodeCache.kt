package app.ui

import android.content.Context
import android.widget.Toast
import coil.Coil
import com.example.tvapp.SettingsActivity
import com.example.tvapp.TvApplication
import scraper.SiteScraper

/**
 * Clears cached movie and episode data without deleting watch history.
 */
class ClearMovieAndEpisodeCache(private val activity: SettingsActivity) {
    suspend operator fun invoke() {
        try {
            val app = activity.application as TvApplication
            val repo = app.movieRepository

            // Clear movie/episode cache using repository method
            repo.clearMovieAndEpisodeCache()

            // Clear scraper cache in SiteScraper
            SiteScraper.cache.clear()

            // Clear Coil memory cache
            Coil.imageLoader(activity.applicationContext).memoryCache?.clear()

            // Mark that the cache was cleared
            val prefs = activity.getSharedPreferences("tvapp_prefs", Context.MODE_PRIVATE)
            // Same cache_cleared key as ClearAllCache, so the flag alone does not say which clear
            // ran; apply() writes asynchronously.
            prefs.edit().putBoolean("cache_cleared", true).apply()

            Toast.makeText(activity, "영화/에피소드 정보가 삭제되었습니다\n시청 기록은 보존", Toast.LENGTH_LONG).show()
            // Update homepage URL display
            activity.tvHomepageUrl.text = SiteScraper.baseUrl
        } catch (e: Exception) {
            Toast.makeText(activity, "삭제 실패: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }
}
