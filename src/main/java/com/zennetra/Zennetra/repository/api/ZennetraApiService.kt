package com.zennetra.Zennetra.repository.api

import com.zennetra.Zennetra.model.UserResponse
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface ZennetraApiService {
    /**
     * Callers that omit partnerToken send the default value as the partner_token query parameter.
     */
    @GET("user/{userId}")
    suspend fun getUserInfo(
        @Path("userId") userId: Int,
        @Query("partner_token") partnerToken: String = "PARTNER_TOKEN_PLACEHOLDER"
    ): UserResponse
}
