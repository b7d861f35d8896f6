/*
 * Builds an Apollo GraphQL client whose OkHttp stack sets a JSON content type and a token
 * authorization header on each request, and adds a device metadata object to each request body.
 * The on-disk HTTP cache store is created once per service instance in init and shared by every
 * client that getApolloClient returns. Inside getApolloClient, the header interceptor is
 * registered first and the metadata callback second, and only then is the OkHttp client built and
 * handed to Apollo.
 */
package com.zennetra.Zennetra

import android.content.Context
import android.graphics.Point
import android.os.Build
import android.util.Log
import com.apollographql.apollo.ApolloClient
import com.apollographql.apollo.cache.http.ApolloHttpCache
import com.apollographql.apollo.cache.http.DiskLruHttpCacheStore
import com.apollographql.apollo.api.internal.json.JsonWriter
import com.zennetra.Zennetra.util.UITools
import okhttp3.OkHttpClient
import java.io.File
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

data class ApolloService(val context: Context) {
    private val cacheStore: DiskLruHttpCacheStore

    init {
        // HTTP responses are cached in their own folder inside the app's cache directory.
        val file = File(context.applicationContext.cacheDir, "apolloHttpCache")
        // Caps the cache at 1024 * 1024 = 1,048,576 bytes (1 MiB), with least recently used
        // entries evicted beyond that.
        val sizeInBytes = (1024 * 1024).toLong()
        this.cacheStore = DiskLruHttpCacheStore(file, sizeInBytes)
    }

    fun getApolloClient(token: String, url: String): ApolloClient {
        val okHttpBuilder = OkHttpClient().newBuilder()
        // Copies the incoming request, keeping its method and body, and uses header() so
        // Content-Type replaces any existing value rather than being added twice.
        okHttpBuilder.addInterceptor { chain ->
            val requestBuilder = chain.request().newBuilder()
                    .header("Content-Type", "application/json")
                    .method(chain.request().method, chain.request().body)

            val buildType = "production"
            // The header name depends on this string: "local" uses HTTP_AUTHORIZATION, and any
            // other value uses the standard Authorization header.
            when(buildType) {
                "local" -> requestBuilder.addHeader("HTTP_AUTHORIZATION", "Token token=" + token)
                else -> requestBuilder.addHeader("Authorization", "Token token=" + token)
            }
            chain.proceed(requestBuilder.build())
        }

        // The optional data reaches each request body through an OkHttp interceptor, so it must be
        // added before okHttpClient(okHttpBuilder.build()) below.
        fun ApolloClient.Builder.optionalData(callback: RequestBodyCustomCallback) = apply { okHttpBuilder.addInterceptor(callback) }

        return ApolloClient.builder()
                .serverUrl(url)
                .optionalData(RequestBodyCustomCallback { writer: JsonWriter? ->
                    // Metadata being set for every request. Nested manually into JsonWriter
                    if (writer != null) {
                        // Falls back to 0 by 0 when the display size cannot be read, so the screen
                        // object is still written.
                        var screenSize = Point(0,0)

                        try {
                            screenSize = UITools.displaySize
                        } catch (e: Exception) {
                            Log.e("ApolloService", e.toString())
                        }

                        // These values are read from the App singleton on each request, not once
                        // when the client is built.
                        val buildInfo = App.get().buildInfo
                        val location = App.get().getAddressForStoreResolution()
                        var modelName = "NA"
                        try {
                            // Encodes the model for URLs, so a space becomes '+'; if encoding
                            // fails, the value stays NA.
                            modelName = URLEncoder.encode(Build.MODEL, "UTF-8")
                        } catch (e: UnsupportedEncodingException) {
                            Log.d("ApolloService", "Unable to determine build model")
                            e.printStackTrace()
                        }

                        // Each beginObject must be closed by a matching endObject in this order,
                        // or the body JSON is malformed.
                        writer.name("metadata").beginObject()
                        writer.name("screen").beginObject()
                        writer.name("height").value(screenSize.y)
                        writer.name("width").value(screenSize.x)
                        writer.endObject()
                        writer.name("location").beginObject()
                        // Coordinates, version and build are sent as JSON strings, not numbers.
                        writer.name("latitude").value(location.latitude.toString())
                        writer.name("longitude").value(location.longitude.toString())
                        writer.endObject()

                        writer.name("os").value("android")
                        writer.name("os_version").value(Build.VERSION.RELEASE)

                        writer.name("version").value(buildInfo.versionName.toString())
                        writer.name("build").value(buildInfo.versionCode.toString())
                        writer.name("os_model").value(modelName)
                        writer.name("uuid").value(App.get().getAdvertiserId())
                        writer.endObject()
                    }
                })
                .httpCache(ApolloHttpCache(cacheStore))
                .okHttpClient(okHttpBuilder.build())
                .build()
    }
}
