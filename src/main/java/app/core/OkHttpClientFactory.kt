package app.core

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

class OkHttpClientFactory : () -> OkHttpClient {

    /**
     * Each call builds a new OkHttpClient; instance shares only the factory.
     */
    override fun invoke(): OkHttpClient {
        return OkHttpClient.Builder().apply {
            connectTimeout(30L, TimeUnit.SECONDS)
            readTimeout(60L, TimeUnit.SECONDS)
        }.build()
    }

    companion object {
        @JvmField
        val instance = OkHttpClientFactory()
    }
}
