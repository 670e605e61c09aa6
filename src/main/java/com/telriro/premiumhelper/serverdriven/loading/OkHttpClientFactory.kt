package com.telriro.premiumhelper.serverdriven.loading

import android.content.Context
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

class OkHttpClientFactory {
    internal companion object {


        /**
         * With the HEADERS level, request and response lines and headers are logged, but bodies
         * are not.
         */
        fun createLoggingInterceptor(
            level: HttpLoggingInterceptor.Level = HttpLoggingInterceptor.Level.HEADERS
        ): HttpLoggingInterceptor {
            return HttpLoggingInterceptor().apply {
                this.level = level
            }
        }

        /**
         * Creates an OkHttpClient with default settings.
         *
         * @param context Application context for cache directory
         * @return Configured OkHttpClient instance
         */
        fun createDefaultClient(context: Context): OkHttpClient {
            // Timeouts of 30 seconds and a 50 MB cache in cacheDir/sdu_cache.
            return createClient(
                context = context,
                interceptors = listOf(createLoggingInterceptor())
            )
        }

        /**
         * Creates an OkHttpClient with custom configuration.
         *
         * @param context Application context for cache directory
         * @param interceptors List of interceptors to add to the client
         * @param cacheSize Maximum size of the OkHttp cache in bytes (default: 50 MB)
         * @param cacheDirName Name of the cache directory
         * @param connectTimeoutSeconds Connection timeout in seconds
         * @param readTimeoutSeconds Read timeout in seconds
         * @param writeTimeoutSeconds Write timeout in seconds
         * @return Configured OkHttpClient instance
         */
        fun createClient(
            context: Context,
            interceptors: List<Interceptor>,
            cacheSize: Long = 50L * 1024 * 1024, // 50 MB default
            cacheDirName: String = "sdu_cache",
            connectTimeoutSeconds: Long = 30,
            readTimeoutSeconds: Long = 30,
            writeTimeoutSeconds: Long = 30
        ): OkHttpClient {
            return OkHttpClient.Builder()
                .connectTimeout(connectTimeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(readTimeoutSeconds, TimeUnit.SECONDS)
                .writeTimeout(writeTimeoutSeconds, TimeUnit.SECONDS)
                .cache(Cache(File(context.cacheDir, cacheDirName), cacheSize))
                .apply {
                    // These are added as application interceptors in list order, so they also see
                    // responses served from the cache.
                    interceptors.forEach { interceptor ->
                        addInterceptor(interceptor)
                    }
                }
                .build()
        }
    }
}
