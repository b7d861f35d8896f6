package com.zennetra.Zennetra

import com.apollographql.apollo.api.internal.json.JsonWriter
import okhttp3.Interceptor
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okio.Buffer

/**
 * Extra top-level fields for every GraphQL request body (the "optional data" of ApolloService):
 * apply writes them as name/value pairs. As an OkHttp interceptor it adds them to each JSON
 * request body's top-level object; other requests pass unchanged.
 */
fun interface RequestBodyCustomCallback : Interceptor {
    fun apply(writer: JsonWriter?)

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val body = request.body
        val type = body?.contentType()
        if (body == null || type?.subtype != "json") return chain.proceed(request)
        val original = Buffer().also { body.writeTo(it) }.readUtf8().trimEnd()
        if (!original.startsWith("{") || !original.endsWith("}")) return chain.proceed(request)

        val extra = Buffer()
        JsonWriter.of(extra).use { writer ->
            writer.beginObject()
            apply(writer)
            writer.endObject()
        }
        val fields = extra.readUtf8().trim().removePrefix("{").removeSuffix("}")
        if (fields.isBlank()) return chain.proceed(request)
        val separator = if (original.removeSuffix("}").trimEnd().endsWith("{")) "" else ","
        val newBody = (original.removeSuffix("}") + separator + fields + "}").toRequestBody(type)
        return chain.proceed(request.newBuilder().method(request.method, newBody).build())
    }
}
