package com.zennetra.Zennetra.repository

import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.repository.api.ZennetraApiService
import com.zennetra.Zennetra.model.User
import com.zennetra.Zennetra.util.Either

class UserRepository(private val zennetraApiService: ZennetraApiService) {
    // Fetches the current user from the API and stores it in the app
    suspend fun getUser2(): Either<Exception, User> {
        return try {
            val user = App.getInstance().user
            // Without a stored user, id 0 is sent to the API.
            val userId = user?.userId ?: 0

            val userResponse = zennetraApiService.getUserInfo(userId)
            val u = userResponse.user
            App.getInstance().setUserAndSync(u)
            Either.Right(u)
        } catch (e: Exception) {
            Either.Left(e)
        }
    }
}
