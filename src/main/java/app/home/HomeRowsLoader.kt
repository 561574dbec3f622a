/*
 * Builds the home screen rows in three stages. It reads two visibility preferences and drops
 * disabled categories from SiteScraper.categories, then fetches the first page of each remaining
 * category in parallel. It fills rowsAdapter with a hot-update row when that row is enabled and
 * non-empty, then each other non-empty category, and always ends with a settings row. A running
 * row index serves both as the header id and as the key into the fragment's categoryByRow,
 * pageByRow and pendingItems maps. Once at least one content row exists, loadAllRowsContinuation
 * is launched to carry on loading.
 */
package app.home

import android.content.Context
import android.widget.Toast
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ClassPresenterSelector
import androidx.leanback.widget.ListRow
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import scraper.SiteScraper

internal class HomeRowsLoader(
    private val fragment: MainBrowseFragment,
    private val rowsAdapter: ArrayObjectAdapter,
    private val moviePresenter: MoviePresenter
) {
    /**
     * scope should be the caller's coroutine scope, since the page fetches run as its children.
     * Any exception from a fetch surfaces at awaitAll and is caught below.
     */
    suspend fun load(scope: CoroutineScope) {
        try {
            val hotUpdateEnabled = fragment.requireContext().getSharedPreferences("tvapp_prefs", Context.MODE_PRIVATE).getBoolean("show_hot_update", false)
            val popularEnabled = fragment.requireContext().getSharedPreferences("tvapp_prefs", Context.MODE_PRIVATE).getBoolean("show_popular", false)
            // compareBy on a Boolean sorts false first, so the hot-update entry moves to the front
            // while the stable sort keeps the other categories in scraper order. The result is
            // copied into a mutable list so disabled categories can be removed.
            val rowCategories = SiteScraper.categories
                .sortedWith(compareBy { it.first != "오늘의 핫업데이트" })
                .toMutableList()

            if (!hotUpdateEnabled) {
                // Filtering happens before fetching, so a disabled row costs no request.
                rowCategories.removeAll(CategoryFilter.TODAY_FILTER)
            }
            if (!popularEnabled) {
                rowCategories.removeAll(CategoryFilter.POPULAR_FILTER)
            }

            // Each loaded page is a triple of category name, row label and movie list, in the same
            // order as rowCategories.
            val deferredPages = rowCategories.map { (name, _) ->
                scope.async { fetchPageContinuation(name, fragment) }
            }

            val loadedPages = deferredPages.awaitAll()
            // This happens only when every category was filtered out.
            if (loadedPages.isEmpty()) {
                Toast.makeText(
                    fragment.requireContext(),
                    "영화 목록을 불러올 수 없습니다. 네트워크 연결을 확인해주세요.",
                    Toast.LENGTH_LONG
                ).show()
                return
            }

            // Pages that loaded but came back empty are treated the same as a network failure.
            if (loadedPages.all { it.third.isEmpty() }) {
                Toast.makeText(
                    fragment.requireContext(),
                    "영화 목록을 불러올 수 없습니다. 네트워크 연결을 확인해주세요.",
                    Toast.LENGTH_LONG
                ).show()
                return
            }

            val nonEmptyPages = loadedPages.filter { it.third.isNotEmpty() }
            // rowIndex is incremented only after a row is actually added, so header ids and map
            // keys stay contiguous.
            var rowIndex = 0
            if (hotUpdateEnabled) {
                val hotUpdatePage = loadedPages.firstOrNull { (name) ->
                    name == "오늘의 핫업데이트"
                }

                if (hotUpdatePage != null && hotUpdatePage.third.isNotEmpty()) {
                    val hotUpdateMovies = hotUpdatePage.third
                    // Unlike the category rows below, the hot-update row records no pendingItems
                    // or pageByRow entry.
                    fragment.hotUpdateMovies = hotUpdateMovies

                    val hotUpdateAdapter = ArrayObjectAdapter(HotUpdateCardPresenter())
                    hotUpdateMovies.forEach { movie -> hotUpdateAdapter.add(movie) }
                    rowsAdapter.add(ListRow(RowHeaderItem(rowIndex.toLong(), "오늘의 핫업데이트"), hotUpdateAdapter))
                    fragment.categoryByRow[rowIndex] = "오늘의 핫업데이트"
                    rowIndex++
                }
            }
            // The hot-update page is always skipped here, whether it was placed above or left out.
            nonEmptyPages.forEach { (name, label, movies) ->
                if (name == "오늘의 핫업데이트") return@forEach

                val movieAdapter = ArrayObjectAdapter(moviePresenter)
                movies.forEachIndexed { column, movie ->
                    movieAdapter.add(movie)
                    // A null title gives a key of "_" plus the id, so id 42 becomes "_42". Items
                    // with the same title and id overwrite each other's position.
                    val movieKey = "${movie.title ?: ""}_${movie.id}"
                    fragment.pendingItems[movieKey] = Pair(rowIndex, column)
                }
                rowsAdapter.add(ListRow(RowHeaderItem(rowIndex.toLong(), label), movieAdapter))
                fragment.categoryByRow[rowIndex] = name
                // Every category row starts on page 1, the page just fetched.
                fragment.pageByRow[rowIndex] = 1
                rowIndex++
            }

            val settingsSelector = ClassPresenterSelector()
            settingsSelector.addClassPresenter(SettingsItem::class.java, SettingsCardPresenter())
            settingsSelector.addClassPresenter(CacheItem::class.java, ClearCachePresenter())
            val settingsAdapter = ArrayObjectAdapter(settingsSelector)
            settingsAdapter.add(SettingsItem.INSTANCE)
            settingsAdapter.add(CacheItem.INSTANCE)
            // The settings row is added even when no content row was, and in that case it takes
            // index 0.
            rowsAdapter.add(ListRow(RowHeaderItem(rowIndex.toLong(), "설정"), settingsAdapter))
            fragment.categoryByRow[rowIndex] = "settings"
            // A rowIndex above 0 means at least one content row exists. Only then does the
            // entrance transition start and further loading begin.
            if (rowIndex > 0) {
                fragment.lastBaseUrl = SiteScraper.baseUrl
                fragment.startEntranceTransition()

                // This runs in the fragment's lifecycle scope, not the caller's, and the new
                // coroutine passes in its own scope.
                fragment.lifecycleScope.launch { loadAllRowsContinuation(fragment, nonEmptyPages, this) }
            }
        } catch (e: Exception) {
            // Any failure ends the whole load with this message, and rows already added stay in
            // rowsAdapter.
            Toast.makeText(
                fragment.requireContext(),
                "데이터를 불러오는 중 오류가 발생했습니다.",
                Toast.LENGTH_LONG
            ).show()
        }
    }

}
