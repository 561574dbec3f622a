/*
 * Application subclass that exposes itself through a static instance and lazily builds the shared
 * Room database and repositories. On start it checks in the background whether the stored site
 * domain is reachable and points SiteScraper at a working one. A separate launch opens the
 * database, so Room's creation or migration runs off the main thread.
 */
package com.example.tvapp

import android.app.Application
import com.example.tvapp.data.local.AppDatabase
import com.example.tvapp.data.local.DomainRepository
import com.example.tvapp.data.local.MovieRepository
import com.example.tvapp.data.local.WatchHistoryRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import scraper.SiteScraper

class TvApplication : Application() {
    companion object {
        @JvmField
        var instance: TvApplication? = null
    }

    val appDatabase by lazy { 
        AppDatabase.getDatabase(this)
    }

    val movieRepository by lazy { 
        MovieRepository(this)
    }

    val appJob = SupervisorJob()
    
    val domainRepository by lazy { DomainRepository(
        this
    ) }

    val historyRepository by lazy { WatchHistoryRepository(this) }

    /**
     * Tries the current domain, then the new one, then hands off to SiteScraper.resolveBaseUrl;
     * e.g. an unreachable current domain with a reachable, different new one saves and returns the
     * new one.
     */
    suspend fun updateDomain(
        currentDomain: String?,
        newDomain: String?
    ): String? {
        // 1. 현재 도메인이 유효하면 그대로 사용
        if (!currentDomain.isNullOrEmpty() && SiteScraper.isDomainReachable(currentDomain)) {
            SiteScraper.baseUrl = currentDomain
            return currentDomain
        }

        // 2. 현재 도메인이 안되면 새 도메인 검사
        if (!newDomain.isNullOrEmpty() && SiteScraper.isDomainReachable(newDomain)) {
            // The domain is saved only when it actually differs from the current one.
            if (newDomain != currentDomain) {
                domainRepository.saveDomain(newDomain) // DB 업데이트
                SiteScraper.baseUrl = newDomain
                return newDomain
            }
        }

        // 3. 모두 실패 시 수동 탐색 시작
        return SiteScraper.resolveBaseUrl(domainRepository)
    }

    override fun onCreate() {
        super.onCreate()
        // Set first so other code can reach the application; it stays null until onCreate runs.
        instance = this
        GlobalScope.launch(Dispatchers.IO) {
            // Passes null as the new domain, so only the stored domain is tried before the
            // resolveBaseUrl step.
            updateDomain(domainRepository.getCurrentDomain(), null)
        }
        GlobalScope.launch(Dispatchers.IO) {
            // Reading writableDatabase forces Room to open the file now, so creation or migrations
            // run on the IO thread.
            appDatabase.openHelper.writableDatabase
        }
    }
}
