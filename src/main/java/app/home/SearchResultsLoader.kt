/*
 * Runs a site search and shows the results as a single row. When nothing is found or the search
 * fails, it hands back to MainBrowseFragment.attachAdapter.
 */
package app.home

import android.widget.Toast
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import scraper.SiteScraper

internal class SearchResultsLoader(
    private val query: String,
    private val fragment: MainBrowseFragment,
    private val rowsAdapter: ArrayObjectAdapter,
    private val movieAdapter: ArrayObjectAdapter
) {
    suspend fun load() {
        try {
            // The scraper call runs on the IO dispatcher, and the code after it resumes on the
            // caller's context, where the adapters and toasts are used.
            val results = withContext(Dispatchers.IO) { SiteScraper.search(query) }
            if (results.isEmpty()) {
                Toast.makeText(
                    fragment.requireContext(),
                    "'$query' 검색 결과가 없습니다",
                    Toast.LENGTH_SHORT
                ).show()
                MainBrowseFragment.attachAdapter(fragment)
                return
            }
            results.forEach { movie -> movieAdapter.add(movie) }
            // The header id is 0 because this is the only row added here, and the label carries
            // the query and the result count.
            val header = HeaderItem(0, "'$query' 검색 결과 (${results.size}개)")
            rowsAdapter.add(ListRow(header, movieAdapter))
            fragment.startEntranceTransition()
        } catch (error: Exception) {
            Toast.makeText(
                fragment.requireContext(),
                "검색 중 오류가 발생했습니다.",
                Toast.LENGTH_SHORT
            ).show()
            MainBrowseFragment.attachAdapter(fragment)
        }
    }
}
