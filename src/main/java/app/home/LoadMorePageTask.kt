package app.home

import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ListRow
import kotlinx.coroutines.CoroutineScope
import scraper.SiteScraper

/**
 * Appends page [page] of [category] to the home row at [rowIndex] (MainItemListener starts it when
 * one of a row's last five cards is selected). The home rows are the ones staged in
 * pendingAdapter (rowsAdapter is the same adapter except while search results are shown, whose
 * row must keep only its results). [rowInfo] (row, page) sits in loadingPages while the page loads,
 * so repeated selections do not load the same page twice. The new cards' slots go into
 * pendingItems and their TMDB data comes through loadRowsContinuation.
 */
class LoadMorePageTask(
    private val fragment: MainBrowseFragment,
    private val category: String,
    private val page: Int,
    private val rowIndex: Int,
    private val rowInfo: Pair<Int, Int>,
) {
    suspend fun invoke(scope: CoroutineScope) {
        if (!fragment.loadingPages.add(rowInfo)) return
        try {
            val movies = SiteScraper.fetchPageData(page, fragment.pageSize, category)
            val row = fragment.pendingAdapter?.get(rowIndex) as? ListRow ?: return
            val adapter = row.adapter as? ArrayObjectAdapter ?: return
            if (movies.isEmpty()) return
            movies.forEach { movie ->
                fragment.pendingItems["${movie.title ?: ""}_${movie.id}"] = Pair(rowIndex, adapter.size())
                adapter.add(movie)
            }
            fragment.pageByRow[rowIndex] = page
            loadRowsContinuation(fragment, movies, scope)
        } catch (e: Exception) {
            // A failed page leaves the row as it was; the next selection near the end retries it.
        } finally {
            fragment.loadingPages.remove(rowInfo)
        }
    }
}
