/*
 * Fetches feature toggles for this device, keeps them on App when the call succeeds, and returns
 * them either as an Either or as a plain value that throws.
 */
package com.zennetra.Zennetra.repository

import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.model.TogglesModel
import com.zennetra.Zennetra.repository.api.ZennetraApiService
import com.zennetra.Zennetra.util.Either
import com.zennetra.Zennetra.util.getDeviceName

class ConfigRepository(private val zennetraApiService: ZennetraApiService) {

    suspend fun getToggles(adid: String?): Either<Exception, TogglesModel> {
        return try {
            val toggles = zennetraApiService.getToggles(adid, getDeviceName())
            // Only reached on success, so a failed call leaves whatever toggles App already held.
            App.getInstance().setToggles(toggles)
            Either.Right(toggles)
        } catch (e: Exception) {
            Either.Left(e)
        }
    }

    /**
     * Unwraps getToggles and rethrows its exception to the caller.
     */
    suspend fun getTogglesAsync(adid: String?): TogglesModel {
        return when (val result = getToggles(adid)) {
            is Either.Left -> throw result.error
            is Either.Right -> result.value
        }
    }

}
