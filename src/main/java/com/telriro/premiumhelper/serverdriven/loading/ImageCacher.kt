/*
 * Prefetches the image assets named in a server-driven layout's variables through Coil, so that
 * later loads can be served from its caches. The "assets" variable is read as a map of entries,
 * each holding a URL under "value"; only URLs with an image suffix are kept. One request per URL
 * is enqueued on the given dispatcher, and all the results are awaited together.
 */
package com.telriro.premiumhelper.serverdriven.loading

import android.content.Context
import coil3.ImageLoader
import coil3.SingletonImageLoader
import coil3.decode.BitmapFactoryDecoder
import coil3.request.CachePolicy
import coil3.request.ImageRequest
import coil3.request.ImageResult
import com.evritec.composeremote.component.LayoutWithVariables
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withContext

/**
 * The dispatcher and loader default to IO and the app-wide singleton loader, and either can be
 * injected instead.
 */
class ImageCacher(
    private val context: Context,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val imageLoader: ImageLoader = SingletonImageLoader.get(context)
) {

    suspend fun fetchAndCacheImages(layoutWithVariables: LayoutWithVariables): List<ImageResult> {

        return withContext(dispatcher) {

            val assetsMap = layoutWithVariables.variables["assets"] as? Map<String, Any?>

            // A missing "assets" variable, or one that is not a map, yields an empty result.
            if (assetsMap == null) {
                emptyList()
            } else {
                val urlValues = assetsMap.mapNotNull { (_, value) ->
                    val mapValue = value as? Map<String, Any?>
                    val urlValue = mapValue?.get("value") as String?
                    if (urlValue != null && (urlValue.endsWith("jpg")
                        || urlValue.endsWith("png")
                        || urlValue.endsWith("jpeg")
                        || urlValue.endsWith("svg")
                    )) {
                        urlValue
                    } else {
                        null
                    }
                }
                // Enqueue every request first, then wait for all of them together.
                urlValues.map { imageUrl ->
                    val request = ImageRequest.Builder(context)
                        .data(imageUrl)
                        .memoryCachePolicy(CachePolicy.DISABLED)
                        .decoderFactory(BitmapFactoryDecoder.Factory())
                        .build()

                    // Each job completes with an ImageResult, and awaitAll returns the results in
                    // URL order.
                    imageLoader.enqueue(request).job
                }.awaitAll()
            }
        }
    }

}
