/*
 * Clears the movie and episode cache and the scraper cache, resets the fragment's paging and
 * adapter state, then reloads rows on the main dispatcher and reports the outcome with a toast.
 */
package app.home

import android.widget.Toast
import scraper.SiteScraper
import com.example.tvapp.TvApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun clearCacheCoroutine(fragment: MainBrowseFragment) {
    try {
        val repository = (fragment.requireActivity().application as TvApplication).movieRepository
        repository.clearMovieAndEpisodeCache()
        SiteScraper.cache.clear()

        // Paging maps, adapters and needsReload are reset before loadRows, which runs only when
        // every cache clear succeeded.
        fragment.pendingItems.clear()
        fragment.pageByRow.clear()
        fragment.categoryByRow.clear()
        fragment.pendingAdapter = null
        fragment.rowsAdapter = null
        fragment.adapter = null
        fragment.needsReload = true

        withContext(Dispatchers.Main) {
            fragment.loadRows()
        }

        Toast.makeText(fragment.requireContext(), "에피소드 캐시가 삭제되었습니다", Toast.LENGTH_SHORT).show()
    } catch (e: Exception) {
        Toast.makeText(fragment.requireContext(), "삭제 실패: ${e.message}", Toast.LENGTH_SHORT).show()
    }
}
