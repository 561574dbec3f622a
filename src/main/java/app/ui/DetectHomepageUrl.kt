/*
 * Resolves the site's base URL through the scraper using the app's domain repository and shows it
 * on the settings screen, with toasts before and after the lookup.
 */
package app.ui

import android.widget.Toast
import com.example.tvapp.SettingsActivity
import com.example.tvapp.TvApplication
import scraper.SiteScraper

/**
 * Detects the active homepage URL and shows it in the settings screen.
 */
class DetectHomepageUrl(private val activity: SettingsActivity) {
    suspend operator fun invoke() {
        try {
            Toast.makeText(activity, "사용 가능한 주소를 검색 중...", Toast.LENGTH_SHORT).show()
            val app = activity.application as TvApplication
            val repo = app.domainRepository
            // A failure here leaves the shown URL unchanged and ends in the failure toast.
            val baseUrl = SiteScraper.resolveBaseUrl(repo)
            activity.tvHomepageUrl.text = baseUrl
            Toast.makeText(activity, "접속 주소가 감지되었습니다", Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            Toast.makeText(activity, "주소 감지 실패: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }
}
