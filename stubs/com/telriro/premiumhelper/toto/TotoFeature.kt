// Part of the SDK stand-in (see PremiumHelper.kt): the SDK's remote configuration. It fetches a
// JSON object of configuration values (ConfigKey.key to value) from the remote-config server,
// whose address is a setting (serverUrl: none in a plain run, a local server in tests).
package com.telriro.premiumhelper.toto

import com.telriro.premiumhelper.configuration.Configuration
import com.telriro.premiumhelper.util.PHResult
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET

class TotoFeature(private val configuration: Configuration) {
    interface TotoApi {
        @GET("config")
        suspend fun getConfig(): Map<String, String>
    }

    var serverUrl: String? = null

    suspend fun fetchRemoteData(): PHResult<Map<String, String>> {
        val url = serverUrl ?: return PHResult.Failure(IllegalStateException("No remote-config server is set"))
        return try {
            val values = Retrofit.Builder().baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(TotoApi::class.java)
                .getConfig()
            configuration.update(values)
            PHResult.Success(values)
        } catch (e: Exception) {
            PHResult.Failure(e)
        }
    }
}
