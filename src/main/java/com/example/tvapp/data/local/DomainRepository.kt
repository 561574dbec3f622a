package com.example.tvapp.data.local

import android.content.Context

class DomainRepository(
    context: Context
) {
    private val dao: DomainConfigDao = AppDatabase.getDatabase(context).domainConfigDao()

    companion object {
        const val TAG = "DomainRepository"
        // Settings: the backup info page and the default domain (tests point them at the stand-in).
        @JvmField
        var BACKUP_INFO_URL = "https://tvchak.org"
        @JvmField
        var FALLBACK_DOMAIN = "https://tvchak194.com"
    }

    // 저장된 유효 도메인 가져오기
    suspend fun getCurrentDomain(): String? {
        // Null when no config row has been stored.
        return dao.getDomainConfig()?.currentDomain
    }

    // 도메인 저장
    suspend fun saveDomain(domain: String) {
        // id defaults to 1 and isActive to true. Only the domain and timestamp vary.
        val entity = DomainConfigEntity(
            currentDomain = domain,
            lastUpdated = System.currentTimeMillis()
        )
        dao.saveDomainConfig(entity)
    }

    // 도메인 정보 초기화
    suspend fun clearDomain() {
        dao.clearDomainConfig()
    }
}
