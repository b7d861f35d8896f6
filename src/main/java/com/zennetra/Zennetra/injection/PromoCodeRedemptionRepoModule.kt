/*
 * Builds a PromoCodeRedemptionRepository from the ZennetraApiService it is given.
 */
package com.zennetra.Zennetra.injection

import com.zennetra.Zennetra.repository.PromoCodeRedemptionRepository
import com.zennetra.Zennetra.repository.api.ZennetraApiService

object PromoCodeRedemptionRepoModule {
    /**
     * Each call creates a new repository instance.
     */
    fun providesRedemptionRepo(zennetraApiService: ZennetraApiService): PromoCodeRedemptionRepository = PromoCodeRedemptionRepository(zennetraApiService)
}
