/*
 * Builds a Retrofit client that posts purchase registrations as JSON to a register endpoint.
 * Callers pass a test flag to build, which picks both the base URL and the logging level. They
 * then call the suspend register method with a request body and the Authorization and User-Agent
 * headers.
 */
package com.telriro.premiumhelper.register

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST

object RegisterService {

    data class ServiceConfig(
        val endpoint: String,
        val testEndpoint: String,
        val authToken: String
    ) {
        companion object {
            /**
             * build reads both endpoints from this instance. Each base URL must end in a slash for
             * Retrofit to accept it and resolve the relative register path.
             */
            val Default = ServiceConfig(
                endpoint = "https://register.example/",
                testEndpoint = "https://test-register.example/",
                authToken = "Bearer YOUR_AUTH_TOKEN"
            )
        }
    }

    /**
     * Gson serializes this into the JSON body, using the property names as keys.
     */
    data class RegisterRequest (
        val packageName: String,
        val obfuscatedUserID: String,
        val sku: String,
        val purchaseToken: String,
        val fcmToken: String,
        val installTimestamp: Long
    )

    fun build(isTestMode: Boolean): RegisterServiceApi {

        // Full request/response logging only in test mode
        val loggingInterceptor = HttpLoggingInterceptor().apply {
            level = if (isTestMode) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
            // Keeps the Authorization value out of the log even when bodies are logged.
            redactHeader("Authorization")
        }

        val httpClient = OkHttpClient.Builder().addInterceptor(loggingInterceptor).build()

        val baseUrl = if (isTestMode)
            ServiceConfig.Default.testEndpoint
        else
            ServiceConfig.Default.endpoint

        val retrofit = Retrofit.Builder().baseUrl(baseUrl)
            .client(httpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        /**
         * Every call to build makes a new OkHttp client and a fresh proxy for the interface below.
         */
        return retrofit.create(RegisterServiceApi::class.java)
    }

    interface RegisterServiceApi {
        /**
         * Relative path, appended to the base URL chosen in build.
         */
        @POST("api/v1/register")
        @Headers("Content-Type: application/json")
        suspend fun register(
            @Body body: RegisterRequest,
            @Header("Authorization") auth: String,
            @Header("User-Agent") userAgent: String
        )
    }
}
