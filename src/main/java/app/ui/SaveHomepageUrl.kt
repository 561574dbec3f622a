package app.ui

import android.widget.Toast
import com.example.tvapp.SettingsActivity
import com.example.tvapp.TvApplication
import scraper.SiteScraper

/**
 * Saves a new homepage URL after normalization:
 * - prepend "https://" if scheme is missing
 * - strip trailing "/"
 * Then persists via domainRepository.saveDomain(url), clears scraper cache
 * if the base URL changed, and updates the homepage URL text view.
 *
 * @param rawUrl the URL text as typed by the user
 */
class SaveHomepageUrl(
    private val rawUrl: String,
    private val activity: SettingsActivity,
) {
    suspend operator fun invoke() {
        try {
            var url = rawUrl
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                url = "https://$url"
            }
            // Remove trailing slashes
            url = url.trimEnd('/')

            val app = activity.application as TvApplication
            val repo = app.domainRepository
            // Saved before SiteScraper.baseUrl changes, so a failed save leaves the scraper's base
            // URL untouched.
            repo.saveDomain(url)

            // Read before the assignment, so saving the same normalized URL keeps the scraper
            // cache.
            val oldUrl = SiteScraper.baseUrl
            SiteScraper.baseUrl = url

            // Clear scraper cache if base URL changed
            if (oldUrl != url) {
                SiteScraper.cache.clear()
            }

            activity.tvHomepageUrl.text = url
            Toast.makeText(activity, "접속 주소가 변경되었습니다", Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            Toast.makeText(activity, "주소 변경 실패: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }
}
