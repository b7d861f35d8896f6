package com.zennetra.Zennetra.injection

import android.content.Context
import com.apollographql.apollo.ApolloClient
import com.zennetra.Zennetra.AppUrls
import com.zennetra.Zennetra.util.StorageTools
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * HTTP clients of the Hilt graph. URLs are built on AppUrls.API_BASE_URL; the token is read for each
 * request, so a sign-in after a client was built is seen at once.
 */
object NetworkModule {

    /** REST client: "ZennetraUserToken <token>", as the Volley requests (ZennetraObjectRequest) send it. */
    fun provideOkHttp(): OkHttpClient =
        OkHttpClient.Builder().addInterceptor { chain ->
            val token = StorageTools.getActiveToken()
            val request = chain.request().newBuilder()
            if (token != null) {
                request.header("Authorization", "ZennetraUserToken $token")
            }
            chain.proceed(request.build())
        }.build()

    /** GraphQL client: "Token token=<token>", as ApolloService and ZennetraAPI send it. */
    fun provideContentOkHttp(): OkHttpClient =
        OkHttpClient.Builder().addInterceptor { chain ->
            val token = StorageTools.getActiveToken() ?: ""
            chain.proceed(chain.request().newBuilder().header("Authorization", "Token token=$token").build())
        }.build()

    /** No credentials. */
    fun provideDefaultOkHttp(): OkHttpClient = OkHttpClient()

    fun provideZennetraRetrofitClient(okHttp: OkHttpClient): Retrofit =
        Retrofit.Builder()
            .baseUrl(AppUrls.API_BASE_URL)
            .client(okHttp)
            .addConverterFactory(GsonConverterFactory.create())
            .build()

    /** Catalog content GraphQL (the "graphql" endpoint ZennetraAPI queries too). */
    fun provideApolloContentClient(okHttp: OkHttpClient, appContext: Context): ApolloClient =
        ApolloClient.builder().serverUrl(AppUrls.API_BASE_URL + "graphql").okHttpClient(okHttp).build()

    /** Reviews GraphQL (the "reviews/graphql" endpoint ZennetraAPI queries too). */
    fun provideEldeRioClient(okHttp: OkHttpClient, appContext: Context): ApolloClient =
        ApolloClient.builder().serverUrl(AppUrls.API_BASE_URL + "reviews/graphql").okHttpClient(okHttp).build()
}
