/*
 * Wraps the promo code verification call, returning the service result as Right or any thrown
 * exception as Left.
 */
package com.zennetra.Zennetra.repository

import com.zennetra.Zennetra.model.PromoCodeRedemption
import com.zennetra.Zennetra.repository.api.ZennetraApiService
import com.zennetra.Zennetra.util.Either

class PromoCodeRedemptionRepository(private val zennetraApiService: ZennetraApiService) {

    /**
     * A null code is passed straight to the service without any check here.
     */
    suspend fun verifyRedemptionCode(redemptionCode: String?): Either<Exception, PromoCodeRedemption> =
        try {
            Either.Right(zennetraApiService.verifyRedemptionCode(redemptionCode))
        } catch (e: Exception) {
            Either.Left(e)
        }

}
