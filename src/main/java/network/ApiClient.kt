package network

import com.example.tvapp.data.local.DomainRepository
import java.util.concurrent.ConcurrentHashMap

/** The site address the app's requests go to, and the services built for it. */
object ApiClient {
    @Volatile
    var baseUrl: String = DomainRepository.FALLBACK_DOMAIN

    /** Services built for the current baseUrl; cleared when the address changes. */
    val serviceCache = ConcurrentHashMap<String, Any>()
}
