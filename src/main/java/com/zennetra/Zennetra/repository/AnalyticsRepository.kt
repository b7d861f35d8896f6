/*
 * Wraps ZennetraApiService analytics calls so failures come back as Either values instead of
 * exceptions. Each call returns Right on success and Left with the caught exception otherwise. One
 * variant unwraps that result again and rethrows the error.
 */
package com.zennetra.Zennetra.repository

import com.zennetra.Zennetra.model.EventStreamRollUpModel
import com.zennetra.Zennetra.repository.api.ZennetraApiService
import com.zennetra.Zennetra.util.Either

class AnalyticsRepository(
    private val zennetraApiService: ZennetraApiService
) {
    suspend fun postEventStreamEvents(
        eventStreamUrl: String,
        model: EventStreamRollUpModel
    ):
            Either<Exception, Boolean> {
        return try {
            val successful = zennetraApiService.reportEventStreamEvents(eventStreamUrl, model)
            Either.Right(successful)
        } catch (e: Exception) {
            Either.Left(e)
        }
    }

    suspend fun postEventStreamEventsAsync(
        eventStreamUrl: String,
        model: EventStreamRollUpModel
    ): Boolean {
        // Turns the Either back into exceptions: a Left rethrows the exception caught in
        // postEventStreamEvents, so callers get either the Boolean or a throw.
        return when (val results = postEventStreamEvents(eventStreamUrl, model)) {
            is Either.Right -> results.value
            is Either.Left -> throw results.error
        }
    }

    suspend fun trackRealtimeAddToCart(
        itemId: Int,
        price: Double,
        quantity: Int
    ): Either<Exception, Unit> {
        return try {
            // Builds a single-entry map keyed by itemId, so item 5 at 9.99 with quantity 2 becomes
            // {5: CartItem(9.99, 2)}, tagged with the android client.
            val request = RealtimeAddToCartItems(
                catalogItems = mapOf(
                    itemId to RealtimeAddToCartItems.CartItem(
                        price = price,
                        quantity = quantity
                    )
                ),
                client = "android"
            )
            zennetraApiService.realtimeAddToCart(request)
            // Any value the service call returns is discarded, so success means only that no
            // exception was thrown.
            Either.Right(Unit)
        } catch (e: Exception) {
            Either.Left(e)
        }
    }

    suspend fun trackRealtimePDPView(itemIds: List<Int>): Either<Exception, Unit> {
        return try {
            val request = RealtimeItemIds(
                catalogItemIds = itemIds,
                client = "android"
            )
            zennetraApiService.realtimePDPView(request)
            Either.Right(Unit)
        } catch (e: Exception) {
            Either.Left(e)
        }
    }
}
