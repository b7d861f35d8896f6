/*
 * Wraps each order-related call on the injected ZennetraApiService so that any thrown Exception
 * comes back as Either.Left and a response comes back as Either.Right. The methods ending in Async
 * call their Either counterpart and throw the Left's exception again, so callers can pick result
 * values or plain throwing suspend calls. Order details may also make a second request for the
 * driver's location, gated by app toggles, and copy its coordinates onto the returned order. The
 * repository keeps no state beyond the service it is given.
 */
package com.zennetra.Zennetra.repository

import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.model.CancelRescheduleModel
import com.zennetra.Zennetra.model.CatalogItemsResponse
import com.zennetra.Zennetra.repository.api.ZennetraApiService
import com.zennetra.Zennetra.util.Either
import com.zennetra.Zennetra.util.OrderTools

class OrderRepository(private val zennetraApiService: ZennetraApiService) {

    /**
     * Passes the reason id and the optional message to the service unchanged; a failed request is
     * returned as Left instead of being thrown.
     */
    suspend fun cancelStoreOrder(storeOrderId: Int,
                                 reasonId: Int,
                                 encodedMessage: String?): Either<Exception, UserStoreOrder> {
        return try {
            val result = zennetraApiService.cancelStoreOrder(storeOrderId, reasonId, encodedMessage)
            Either.Right(result)
        } catch (runtimeException: Exception) {
            Either.Left(runtimeException)
        }
    }

    /**
     * Always asks for the incomplete statuses with perPage = 5 and passes no page, unlike
     * getOrderHistory.
     */
    suspend fun getActiveOrders(userId: Int): Either<Exception, UserOrders> {
        return try {
            val result = zennetraApiService.getUserOrders(
                    userId,
                    OrderTools.ORDER_STATUSES_INCOMPLETE,
                    perPage = 5)
            Either.Right(result)
        } catch (runtimeException: Exception) {
            Either.Left(runtimeException)
        }
    }

    suspend fun getOrderDetails(
            userId: Int,
            orderId: Int
    ): Either<Exception, UserOrder> {
        return try {
            val toggles = App.getInstance().getToggles()
            // Both conditions must hold. A null abTests, or any value other than exactly
            // "variation", turns tracking off. A null disableGoogleMaps also turns it off, because
            // null == false is false.
            val liveTrackingEnabled = toggles.abTests?.enableLiveOrderTracking == "variation" && toggles.disableGoogleMaps == false
            val userOrder = zennetraApiService.getUserOrder(userId, orderId)
            // A null order or a null store-order list becomes empty, so the size check below fails
            // and no location request is made.
            val storeOrders = userOrder.order?.storeOrders ?: emptyList()

            // Live driver location only for a single en-route store order that is not shipped
            if (liveTrackingEnabled && storeOrders.size == 1) {
                val storeOrder = storeOrders.first()
                val storeOrderId = storeOrder.storeOrderId
                // A null deliveryType is checked as 0.
                val deliveryType = storeOrder.deliveryType ?: 0
                if (storeOrderId != null && !OrderTools.containsShipping(deliveryType) && storeOrder.isEnRoute) {
                    // This inner catch keeps a failed location request from reaching the outer
                    // catch. The return leaves the whole function with the order and no
                    // coordinates, not with Left.
                    val userStoreOrderDriverLocation = try {
                        zennetraApiService.getUserStoreOrderDriverLocation(storeOrderId)
                    } catch (e: Exception) {
                        // driver location is optional
                        return Either.Right(userOrder)
                    }
                    // Mutates the fetched order in place, so the same object returned as Right
                    // carries the driver's coordinates.
                    userOrder.coordinates = userStoreOrderDriverLocation.coordinates
                }
            }

            Either.Right(userOrder)
        } catch (runtimeException: Exception) {
            Either.Left(runtimeException)
        }
    }

    suspend fun getOrderDetailsAsync(
            userId: Int,
            orderId: Int
    ): UserOrder {
        // The Async variants add no handling of their own: a Left's exception is thrown again as
        // the same object.
        val result = getOrderDetails(userId, orderId)
        return when (result) {
            is Either.Right -> result.value
            is Either.Left -> throw result.error
        }
    }

    suspend fun getOrderHistory(userId: Int,
                                orderStatuses: IntArray,
                                page: Int
    ): Either<Exception, UserOrders> {
        return try {
            // Pages through orders with the caller's statuses and page, at a fixed five orders per
            // page.
            val result = zennetraApiService.getUserOrders(
                    userId,
                    orderStatuses,
                    page = page,
                    perPage = 5)
            Either.Right(result)
        } catch (runtimeException: Exception) {
            Either.Left(runtimeException)
        }
    }

    suspend fun getOrderHistoryAsync(
            userId: Int,
            orderStatuses: IntArray,
            page: Int
    ): UserOrders {
        val result = getOrderHistory(userId, orderStatuses, page)
        return when (result) {
            is Either.Right -> result.value
            is Either.Left -> throw result.error
        }
    }

    suspend fun getPastPurchases(
            userId: Int,
            page: Int,
            perPage: Int
    ): Either<Exception, CatalogItemsResponse> {
        return try {
            // Unlike the order lists, the caller chooses the page size here.
            val result = zennetraApiService.getUserPurchasedItems(userId, page, perPage)
            Either.Right(result)
        } catch (runtimeException: Exception) {
            Either.Left(runtimeException)
        }
    }

    suspend fun getPastPurchasesAsync(
            userId: Int,
            page: Int,
            perPage: Int
    ): CatalogItemsResponse {
        val result = getPastPurchases(userId, page, perPage)
        return when (result) {
            is Either.Right -> result.value
            is Either.Left -> throw result.error
        }
    }

    /**
     * Fetches the cancel and reschedule options for one store order, wrapped the same way as the
     * other calls.
     */
    suspend fun getStoreOrderOptions(storeOrderId: Int): Either<Exception, CancelRescheduleModel> {
        return try {
            val result = zennetraApiService.getUserStoreOrderOptions(storeOrderId)
            Either.Right(result)
        } catch (runtimeException: Exception) {
            Either.Left(runtimeException)
        }
    }

    suspend fun getStoreOrderOptionsAsync(storeOrderId: Int): CancelRescheduleModel {
        val result = getStoreOrderOptions(storeOrderId)
        return when (result) {
            is Either.Right -> result.value
            is Either.Left -> throw result.error
        }
    }

    suspend fun rescheduleStoreOrder(
            storeOrderId: Int,
            updatedDeliveryTime: String?
    ): Either<Exception, UserStoreOrder> {
        return try {
            // A null updatedDeliveryTime is forwarded as is; the result is the updated store
            // order.
            val result = zennetraApiService.rescheduleStoreOrder(storeOrderId, updatedDeliveryTime)
            Either.Right(result)
        } catch (runtimeException: Exception) {
            Either.Left(runtimeException)
        }
    }
}
