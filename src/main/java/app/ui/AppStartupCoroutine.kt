package app.ui

import com.example.tvapp.TvApplication

/**
 * The startup connect run by the splash and by the home screen: with no candidate domain,
 * updateDomain goes straight to SiteScraper.resolveBaseUrl (stored domain, default, discovery),
 * which sets SiteScraper.baseUrl. Returns the address in use.
 */
class AppStartupCoroutine(private val app: TvApplication) {
    suspend fun initialize(): String? = app.updateDomain(null, null)
}
