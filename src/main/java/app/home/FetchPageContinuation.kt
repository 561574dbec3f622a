/*
 * Loads page 1 of a category at the fragment's page size; any Exception yields an empty movie list
 * instead.
 */
package app.home

import com.example.tvapp.model.Movie
import scraper.SiteScraper

suspend fun fetchPageContinuation(category: String, fragment: MainBrowseFragment): Triple<String, String, List<Movie>> {
    return try {
        val movies = SiteScraper.fetchPageData(1, fragment.pageSize, category)
        Triple(category, category, movies)
    } catch (e: Exception) {
        Triple(category, category, emptyList())
    }
}
