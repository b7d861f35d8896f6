package com.zennetra.Zennetra.injection

import com.zennetra.Zennetra.repository.api.ZennetraApiService
import retrofit2.Retrofit

/**
 * Retrofit services of the Hilt graph. provideApiService and provideRestApiService are the two names
 * the factories give the same service.
 */
object ServicesModule {
    fun provideApiService(zennetraRetrofitClient: Retrofit): ZennetraApiService =
        zennetraRetrofitClient.create(ZennetraApiService::class.java)

    fun provideRestApiService(retrofitClient: Retrofit): ZennetraApiService =
        retrofitClient.create(ZennetraApiService::class.java)
}
