package cache

import com.example.tvapp.TvApplication
import scraper.SiteScraper

object CacheWarmer {
    /**
     * Resolves the site address, then loads the first page of every category so the home rows (page size 30, as
     * MainBrowseFragment asks) come from SiteScraper.cache.
     */
    suspend fun warmUp(application: TvApplication) {
        SiteScraper.resolveBaseUrl(application.domainRepository)
        for ((name, _) in SiteScraper.categories) {
            SiteScraper.fetchPage(1, 30, name)
        }
    }
}
