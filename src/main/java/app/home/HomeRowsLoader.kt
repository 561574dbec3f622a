package app.home

import android.widget.Toast
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ClassPresenterSelector
import androidx.leanback.widget.ListRow
import androidx.lifecycle.lifecycleScope
import app.home.header.createHeader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import scraper.SiteScraper

internal class HomeRowsLoader(
    private val fragment: MainBrowseFragment,
    private val rowsAdapter: ArrayObjectAdapter,
    private val moviePresenter: CardPresenter
) {
    suspend fun load(scope: CoroutineScope) {
        try {
            val hotUpdateEnabled = fragment.requireContext().getSharedPreferences("tvapp_prefs", 0).getBoolean("show_hot_update", false)
            val popularEnabled = fragment.requireContext().getSharedPreferences("tvapp_prefs", 0).getBoolean("show_popular", false)
            val rowCategories = SiteScraper.categories
                .sortedWith(compareBy { it.first != "오늘의 핫업데이트" })
                .toMutableList()

            if (!hotUpdateEnabled) {
                rowCategories.removeAll { it.first == MovieFilter.TODAY_FILTER.label }
            }
            if (!popularEnabled) {
                rowCategories.removeAll { it.first == MovieFilter.POPULAR_FILTER.label }
            }

            val deferredPages = rowCategories.map { (name, _) ->
                scope.async { fetchPage(name, fragment) }
            }

            val loadedPages = deferredPages.awaitAll()
            if (loadedPages.isEmpty()) {
                Toast.makeText(
                    fragment.requireContext(),
                    "영화 목록을 불러올 수 없습니다. 네트워크 연결을 확인해주세요.",
                    Toast.LENGTH_LONG
                ).show()
                return
            }

            if (loadedPages.all { it.third.isEmpty() }) {
                Toast.makeText(
                    fragment.requireContext(),
                    "영화 목록을 불러올 수 없습니다. 네트워크 연결을 확인해주세요.",
                    Toast.LENGTH_LONG
                ).show()
                return
            }

            val meaningfulPages = loadedPages.filter { it.third.isNotEmpty() }
            var rowIndex = 0
            if (hotUpdateEnabled) {
                val hotUpdatePage = loadedPages.firstOrNull { (name) ->
                    name == "오늘의 핫업데이트"
                }

                if (hotUpdatePage != null && hotUpdatePage.third.isNotEmpty()) {
                    val hotUpdateMovies = hotUpdatePage.third
                    fragment.rows = hotUpdateMovies

                    val hotUpdateAdapter = ArrayObjectAdapter(HotUpdateCardPresenter())
                    hotUpdateMovies.forEach { movie -> hotUpdateAdapter.add(movie) }
                    rowsAdapter.add(ListRow(createHeader(rowIndex, "오늘의 핫업데이트"), hotUpdateAdapter))
                    fragment.itemCache[rowIndex] = "오늘의 핫업데이트"
                    rowIndex++
                }
            }
            meaningfulPages.forEach { (name, label, movies) ->
                if (name == "오늘의 핫업데이트") return@forEach

                val movieAdapter = ArrayObjectAdapter(moviePresenter)
                movies.forEachIndexed { column, movie ->
                    movieAdapter.add(movie)
                    val movieKey = "${movie.title ?: ""}_${movie.id}"
                    fragment.pendingItems[movieKey] = Pair(rowIndex, column)
                }
                rowsAdapter.add(ListRow(createHeader(rowIndex, label), movieAdapter))
                fragment.itemCache[rowIndex] = name
                fragment.rowCache[rowIndex] = 1
                rowIndex++
            }

            val settingsSelector = ClassPresenterSelector()
            settingsSelector.addClassPresenter(SettingsItem::class.java, SettingsItemPresenter())
            settingsSelector.addClassPresenter(SettingsExtraItem::class.java, SettingsExtraItemPresenter())
            val settingsAdapter = ArrayObjectAdapter(settingsSelector)
            settingsAdapter.add(SettingsItem)
            settingsAdapter.add(SettingsExtraItem)
            rowsAdapter.add(ListRow(createHeader(rowIndex, "설정"), settingsAdapter))
            fragment.itemCache[rowIndex] = "settings"
            if (rowIndex > 0) {
                fragment.currentRowUrl = SiteScraper.BASE_URL
                fragment.startEntranceTransition()

                fragment.lifecycleScope.launch { fragment.loadAllRows(meaningfulPages) }
            }
        } catch (e: Exception) {
            Toast.makeText(
                fragment.requireContext(),
                "데이터를 불러오는 중 오류가 발생했습니다.",
                Toast.LENGTH_LONG
            ).show()
        }
    }

}
