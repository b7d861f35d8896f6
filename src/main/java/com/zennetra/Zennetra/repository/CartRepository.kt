/*
 * Builds cart and smart-cart requests from cart items and per-store delivery choices, runs the API
 * calls on the IO dispatcher, and returns Either values instead of throwing. The two private map
 * builders feed both request methods. A 300 reply to a cart request still ends as Left, but first
 * its substitutions are parsed and stored on App. Separately, a store's closing time is turned
 * into the milliseconds left before it closes.
 */
package com.zennetra.Zennetra.repository

import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.model.CartItem
import com.zennetra.Zennetra.model.CartResponse
import com.zennetra.Zennetra.model.CartSubstitution
import com.zennetra.Zennetra.model.Delivery
import com.zennetra.Zennetra.model.SmartCartResponse
import com.zennetra.Zennetra.model.Store
import com.zennetra.Zennetra.repository.api.ZennetraApiService
import com.zennetra.Zennetra.util.Either
import com.google.gson.reflect.TypeToken
import timber.log.Timber
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject
import retrofit2.HttpException
import com.google.gson.Gson
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * ISO-style timestamp with a numeric zone offset such as +02:00, used to read a store's localized
 * closing time.
 */
private const val REMAINING_TIME_DATE_FORMAT: String = "yyyy-MM-dd'T'HH:mm:ssXXX"

class CartRepository(private val zennetraApiService: ZennetraApiService) {

    /**
     * Turns each item into a form-style key, so item 5 with quantity 2 becomes "items[5]" to 2; if
     * two items share an id, the later one's quantity is kept.
     */
    private fun getCartItems(cartItems: List<CartItem>) = cartItems.associate { Pair("items[" + it.itemId + "]", it.quantity) }
    /**
     * Keys come from the deliveries when given, otherwise from the stores; if both are null, the
     * !! below throws, and getCart or getSmartCart returns that as Left.
     */
    private fun getDeliveryTypes(deliveries: List<Delivery>?, stores: List<Store>?): Map<String, Int> {
        val deliveryType = 23

        // Several deliveries for the same store collapse into one "delivery_types[id]" entry.
        return if (deliveries != null) {
            deliveries.associate { Pair("delivery_types[" + it.store?.storeId + "]", deliveryType) }

        } else {
            stores!!.associate { Pair("delivery_types[" + it.storeId + "]", deliveryType) }
        }
    }
    suspend fun getCart(cartItems: List<CartItem>, deliveries: List<Delivery>?, promoCode: String?, stores: List<Store>?,
                        latitude: String?, longitude: String?, tipPercent: String? = null, tipAmount: String? = null): Either<Exception, CartResponse> {
        val result: Either<Exception, CartResponse> = try {
            val cartResponse = withContext(Dispatchers.IO) {
                // The tip endpoint is used as soon as either tip value is present; with neither,
                // the plain cart call is made.
                if (tipPercent == null && tipAmount == null) {
                    zennetraApiService.getCart(
                        latitude,
                        longitude,
                        promoCode,
                        getCartItems(cartItems),
                        getDeliveryTypes(deliveries, stores)
                    )
                } else {
                    zennetraApiService.getCartWithTip(
                        latitude,
                        longitude,
                        promoCode,
                        tipPercent,
                        tipAmount,
                        getCartItems(cartItems),
                        getDeliveryTypes(deliveries, stores)
                    )
                }
            }
            Either.Right(cartResponse)
        } catch (e: Exception) {
            Either.Left(e)
        }

        // Every Left branch returns the original exception; the 300 branch only adds the side
        // effect of saving substitutions.
        return when (result) {
            is Either.Right -> Either.Right(result.value)
            is Either.Left -> {
                val error = result.error
                // a 300 response carries the suggested substitutions for the cart
                if (error is HttpException && error.code() == 300) {
                    try {
                        // A missing body becomes "", which makes JSONObject throw JSONException,
                        // caught below so the caller still gets Left.
                        val jsonString = error.response()?.errorBody()?.string() ?: ""
                        val substitutionsArray =
                            JSONObject(jsonString).getJSONArray("substitutions")

                        val type = object : TypeToken<List<CartSubstitution>>(){}.type
                        val substitutions = Gson().fromJson<List<CartSubstitution>>(substitutionsArray.toString(), type)

                        // Saved on App so that other code can read the substitutions the server
                        // suggested.
                        App.getInstance().setCartSubstitutions(substitutions)

                        Either.Left(error)

                    } catch (err: JSONException) {
                        err.printStackTrace()
                        Either.Left(error)
                    }

                } else {
                    Either.Left(error)
                }
            }
        }
    }

    /**
     * Same request maps as getCart but no promo code or tip, with failures returned as Left.
     */
    suspend fun getSmartCart(stores: List<Store>?, cartItems: List<CartItem>, deliveries: List<Delivery>?,
                             latitude: String?, longitude: String?): Either<Exception, SmartCartResponse> {
        return try {
            val cartResponse = withContext(Dispatchers.IO) {
                zennetraApiService.getSmartCart(longitude, latitude, getCartItems(cartItems), getDeliveryTypes(deliveries, stores))
            }
            Either.Right(cartResponse)
        } catch (e: Exception) {
            Either.Left(e)
        }
    }

    /**
     * Returns the milliseconds until the given store closes, or Long.MAX_VALUE when that can't be
     * worked out or is not in the future.
     */
    fun getStoreRemainingTime(storeId: Int, stores: List<Store>): Long {
        val store = stores.find { it.storeId == storeId }
        // An unknown store or missing closing time falls back to "0", which fails to parse and so
        // ends as Long.MAX_VALUE.
        val closingTimeString = store?.localizedStoreClosingTime ?: "0"
        var format: DateFormat? = null

        try {
            format = SimpleDateFormat(REMAINING_TIME_DATE_FORMAT, Locale.getDefault())
        }
        catch (e: IllegalArgumentException) {
            Timber.d(e.toString())
        }
        val currentTime = Calendar.getInstance().timeInMillis
        val closingTime = if (format != null) {
            try {
                format.parse(closingTimeString)?.time ?: 0L
            }
            catch (e: Exception) {
                0L
            }
        }
        else 0L

        // For example, closing at 18:00 with the time now 17:30 gives 1,800,000; a closing time
        // already passed, or 0 from a failed parse, gives Long.MAX_VALUE.
        return if (closingTime > currentTime) closingTime - currentTime else Long.MAX_VALUE
    }

}
