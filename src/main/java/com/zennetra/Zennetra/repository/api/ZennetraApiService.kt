/*
 * Declares the Retrofit HTTP endpoints the app uses for users, catalog and search, stores,
 * addresses, cart, orders, analytics, promo codes, favorites, registries, prospects, push tokens
 * and account linking. Retrofit builds the implementation from the annotations. Each suspend
 * method sends one request and returns the decoded body; methods returning Unit discard it. A
 * method throws on a network error or, as HttpException, on any non-2xx status. List and array
 * query arguments such as store_id[] are repeated once per element, and a null @Query or @Field
 * argument leaves that parameter out. UserRepository wraps the user-related methods into Either
 * results.
 */
package com.zennetra.Zennetra.repository.api

import com.zennetra.Zennetra.model.Address
import com.zennetra.Zennetra.model.CancelRescheduleModel
import com.zennetra.Zennetra.model.CartResponse
import com.zennetra.Zennetra.model.CatalogItemResponse
import com.zennetra.Zennetra.model.CatalogItemsResponse
import com.zennetra.Zennetra.model.CatalogResponse
import com.zennetra.Zennetra.model.DeleteAccountResponse
import com.zennetra.Zennetra.model.EtaModel
import com.zennetra.Zennetra.model.EventStreamRollUpModel
import com.zennetra.Zennetra.model.PromoCodeRedemption
import com.zennetra.Zennetra.model.ProspectUserWrapper
import com.zennetra.Zennetra.model.SearchAutocompleteResponse
import com.zennetra.Zennetra.model.ShelvesResponse
import com.zennetra.Zennetra.model.SmartCartResponse
import com.zennetra.Zennetra.model.StoreSortRequest
import com.zennetra.Zennetra.model.StoreSortResponseWrapper
import com.zennetra.Zennetra.model.TogglesModel
import com.zennetra.Zennetra.model.UberAccountLinkSuccess
import com.zennetra.Zennetra.model.UberAccountToken
import com.zennetra.Zennetra.model.UserResponse
import com.zennetra.Zennetra.repository.AddressesResponse
import com.zennetra.Zennetra.repository.AvailableStores
import com.zennetra.Zennetra.repository.RealtimeAddToCartItems
import com.zennetra.Zennetra.repository.RealtimeItemIds
import com.zennetra.Zennetra.repository.ServiceAlertsResponse
import com.zennetra.Zennetra.repository.UserOrder
import com.zennetra.Zennetra.repository.UserOrders
import com.zennetra.Zennetra.repository.UserStoreOrder
import com.zennetra.Zennetra.repository.UserStoreOrderDriverLocation
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Url

interface ZennetraApiService {
    /**
     * The user id fills the path. partnerToken has a default, so callers such as
     * UserRepository.getUser pass only the id; an id of 0 requests user/0.
     */
    @GET("user/{userId}")
    suspend fun getUserInfo(
        @Path("userId") userId: Int,
        @Query("partner_token") partnerToken: String = "PARTNER_TOKEN_PLACEHOLDER"
    ): UserResponse

    // Catalog. userAddress and deliveryVerb carry the advertiser uuid.

    @GET("catalog_items/{catalogItemId}")
    suspend fun getCatalogItem(
        @Path("catalogItemId") catalogItemId: String,
        @Query("latitude") latitude: String?,
        @Query("longitude") longitude: String?,
        @Query("uuid") userAddress: String?,
        @Query("enable_shipping_test") enableShippingTest: String? = null
    ): CatalogItemResponse

    /**
     * Items also viewed with the given item, paged by page and perPage. Each entry of stores
     * becomes its own store_id[] parameter: stores ["3", "9"] sends store_id[]=3&store_id[]=9. A
     * null pdpProductAdsTest leaves that parameter out.
     */
    @GET("catalog_items/{catalogItemId}/also_viewed")
    suspend fun getSuggestedCatalogItems(
        @Path("catalogItemId") catalogItemId: String,
        @Query("latitude") latitude: String?,
        @Query("longitude") longitude: String?,
        @Query("uuid") userAddress: String?,
        @Query("device_id") deliveryVerb: String?,
        @Query("collapse_parts") collapseParts: Boolean,
        @Query("type") type: String,
        @Query("per_page") perPage: Int,
        @Query("page") page: Int,
        @Query("store_id[]") stores: List<String>,
        @Query("pdp_product_ads_test") pdpProductAdsTest: String?
    ): CatalogItemsResponse

    /**
     * Shelves are requested by shelf cursor rather than page number: lastShelfId names the last
     * shelf already loaded, and a null value omits last_shelf_id. Coordinates are Doubles here,
     * unlike the String coordinates of the catalog item calls.
     */
    @GET("catalog/shelves")
    suspend fun getCatalogShelves(
        @Query("latitude") latitude: Double,
        @Query("longitude") longitude: Double,
        @Query("store_id[]") stores: List<Int>,
        @Query("last_shelf_id") lastShelfId: Int?,
        @Query("shelves_per_page") shelvesPerPage: Int,
        @Query("catalog_items_per_shelf") catalogItemsPerShelf: Int,
        @Query("uuid") userAddress: String?,
        @Query("device_id") deliveryVerb: String?,
        @Query("category_id") categoryId: Int,
        @Query("randomize") randomize: Boolean
    ): ShelvesResponse

    /** Faceted catalog search; filters holds the selected facet options, already URL-encoded. */
    @GET("catalog")
    suspend fun getCatalog(
        @Query("latitude") lat: String?,
        @Query("longitude") lng: String?,
        @Query("per_page") perPage: Int,
        @Query("page") page: Int,
        @Query("collapse_parts") collapseParts: Boolean,
        @Query("facets") facets: Boolean,
        @Query("sort") sort: String?,
        @Query("pinned_store_id") pinnedStoreId: Int?,
        @Query("skip_facets") skipFacets: Boolean,
        @Query("allow_cpu_zoomout") allowCpuZoomout: Boolean?,
        @Query("q") searchQuery: String?,
        @Query("uuid") userAddress: String?,
        @Query("device_id") deliveryVerb: String?,
        @Query("upc") upc: String?,
        @Query("scanned") scanned: Boolean,
        @Query("skip_preprocessing") skipPreprocessing: String?,
        @QueryMap(encoded = true) filters: Map<String, String?>,
        @Query("search_ads_test") searchAdsTest: String?,
        @Query("search_ads_banner_test") searchAdsBannerTest: String?,
        @Query("search_deadend_test") searchDeadendTest: String?,
        @Query("enable_shipping_test") enableShippingTest: String?,
        @Query("category_rank_test") categoryRankTest: String?,
        @Query("video_ads_test") videoAdsTest: String?
    ): CatalogResponse

    /** query is already URL-encoded by the caller. */
    @GET("search/autocomplete")
    suspend fun getSearchAutocomplete(
        @Query(value = "q", encoded = true) query: String,
        @Query("store_id[]") stores: List<String>,
        @Query("uuid") userAddress: String?,
        @Query("ads_test") adsTest: String?,
        @Query("hydrate_products") hydrateProducts: Boolean,
        @Query("enable_shipping_test") enableShippingTest: String?
    ): SearchAutocompleteResponse

    /**
     * The StoreSortRequest goes out as the request body through the configured converter rather
     * than as query or form parameters.
     */
    @POST("stores/sort")
    suspend fun getSortedStores(@Body request: StoreSortRequest): StoreSortResponseWrapper

    // Location and stores

    @GET("geocode/reverse")
    suspend fun reverseGeocode(
        @Query("latitude") latitude: String,
        @Query("longitude") longitude: String
    ): Address?

    @GET("stores/eta")
    suspend fun getEtas(
        @Query("latitude") latitude: Double,
        @Query("longitude") longitude: Double,
        @Query("state") state: String,
        @Query("city") city: String,
        @Query("zip") zip: String,
        @Query("store_id[]") storeIds: List<String>?
    ): HashMap<String, EtaModel>

    /**
     * An empty storeIds list sends no store_id[] parameter at all, leaving only the coordinates.
     */
    @GET("service_alerts")
    suspend fun getServiceAlerts(
        @Query("latitude") latitude: Double,
        @Query("longitude") longitude: Double,
        @Query("store_id[]") storeIds: List<Int>
    ): ServiceAlertsResponse

    /**
     * enableShippingTest is non-null here, so enable_shipping_test is sent on every call, unlike
     * the optional copies on the catalog and search calls.
     */
    @GET("stores/resolve")
    suspend fun storeResolve(
        @Query("latitude") latitude: Double,
        @Query("longitude") longitude: Double,
        @Query("enable_shipping_test") enableShippingTest: String
    ): AvailableStores

    // Addresses

    @FormUrlEncoded
    @POST("user/{userId}/addresses")
    suspend fun newAddress(
        @Path("userId") userId: Int,
        @Field("latitude") lat: Double,
        @Field("longitude") lng: Double,
        @Field("first_name") firstname: String,
        @Field("last_name") lastname: String,
        @Field("address1") address1: String,
        @Field("address2") address2: String,
        @Field("city") city: String,
        @Field("state") state: String,
        @Field("zip") zip: String,
        @Field("country_code") country: String,
        @Field("phone") phone: String,
        @Field("notes") notes: String,
        @Field("label") label: String,
        @Field("is_default_delivery") isDefaultDelivery: Boolean
    ): AddressesResponse

    /**
     * Form-encoded PUT that replaces the address's text fields. Every field is non-null, so every
     * field is sent each time. Unlike newAddress it takes no coordinates, so an edit does not
     * resend a location.
     */
    @FormUrlEncoded
    @PUT("user/{userId}/addresses/{addressId}")
    suspend fun updateAddress(
        @Path("userId") userId: Int,
        @Path("addressId") addressId: Int,
        @Field("first_name") firstName: String,
        @Field("last_name") lastName: String,
        @Field("address1") address1: String,
        @Field("address2") address2: String,
        @Field("city") city: String,
        @Field("state") state: String,
        @Field("zip") zip: String,
        @Field("country_code") countryCode: String,
        @Field("phone") phone: String,
        @Field("notes") notes: String,
        @Field("label") label: String,
        @Field("is_default_delivery") isDefaultDelivery: Boolean
    ): AddressesResponse

    /** Answers with the addresses that remain. */
    @DELETE("user/{userId}/addresses/{addressId}")
    suspend fun deleteAddress(@Path("userId") userId: Int, @Path("addressId") addressId: Int): AddressesResponse

    @GET("user/{userId}/addresses")
    suspend fun getAllAddresses(@Path("userId") userId: Int): AddressesResponse

    /**
     * Addresses of the user that the server pairs with the given coordinates, in the same
     * AddressesResponse shape as the other address calls.
     */
    @GET("user/{userId}/addresses/match")
    suspend fun getMatchingAddresses(
        @Path("userId") userId: Int,
        @Query("latitude") latitude: Double,
        @Query("longitude") longitude: Double
    ): AddressesResponse

    // Cart. items is "items[<item id>]" to quantity, deliveryTypes "delivery_types[<store id>]" to type.
    // HTTP 300 answers carry suggested substitutions.

    @FormUrlEncoded
    @PUT("cart")
    suspend fun getCart(
        @Field("latitude") latitude: String?,
        @Field("longitude") longitude: String?,
        @Field("promo_code") promoCode: String?,
        @FieldMap items: Map<String, Int>,
        @FieldMap deliveryTypes: Map<String, Int>
    ): CartResponse

    /**
     * Same PUT cart request as getCart plus tip_percent and tip_amount. A null tip argument is
     * omitted, so passing only one sends just that tip. Because the return type is the body,
     * Retrofit throws HttpException for any non-2xx status, so a 300 answer reaches callers as
     * that exception, with the substitutions in its error body.
     */
    @FormUrlEncoded
    @PUT("cart")
    suspend fun getCartWithTip(
        @Field("latitude") latitude: String?,
        @Field("longitude") longitude: String?,
        @Field("promo_code") promoCode: String?,
        @Field("tip_percent") tipPercent: String?,
        @Field("tip_amount") tipAmount: String?,
        @FieldMap items: Map<String, Int>,
        @FieldMap deliveryTypes: Map<String, Int>
    ): CartResponse

    /**
     * Takes the same items and deliveryTypes maps as getCart, sent to cart/smart. Map keys are
     * sent as given and form-encoded, so items ("items[42]" to 2) becomes the pair items[42]=2
     * with the brackets percent-encoded.
     */
    @FormUrlEncoded
    @PUT("cart/smart")
    suspend fun getSmartCart(
        @Field("longitude") longitude: String?,
        @Field("latitude") latitude: String?,
        @FieldMap items: Map<String, Int>,
        @FieldMap deliveryTypes: Map<String, Int>
    ): SmartCartResponse

    // Config

    @GET("toggles")
    suspend fun getToggles(@Query("adid") adid: String?, @Query("device_name") deviceName: String): TogglesModel

    // Orders

    @GET("user/{userId}/orders")
    suspend fun getUserOrders(
        @Path("userId") userId: Int,
        @Query("status[]") statuses: IntArray,
        @Query("page") page: Int = 1,
        @Query("per_page") perPage: Int
    ): UserOrders

    @GET("user/{userId}/orders/{orderId}")
    suspend fun getUserOrder(@Path("userId") userId: Int, @Path("orderId") orderId: Int): UserOrder

    /**
     * Keyed by store order id, not by user or user order id, so it needs no user path.
     */
    @GET("store_orders/{storeOrderId}/driver_location")
    suspend fun getUserStoreOrderDriverLocation(@Path("storeOrderId") storeOrderId: Int): UserStoreOrderDriverLocation

    /**
     * Purchased items are paged by page and perPage, and neither argument has a default here.
     */
    @GET("user/{userId}/purchased_items")
    suspend fun getUserPurchasedItems(
        @Path("userId") userId: Int,
        @Query("page") page: Int,
        @Query("per_page") perPage: Int
    ): CatalogItemsResponse

    /**
     * The answer decodes into CancelRescheduleModel. cancelStoreOrder and rescheduleStoreOrder act
     * on the same store order id.
     */
    @GET("store_orders/{storeOrderId}/options")
    suspend fun getUserStoreOrderOptions(@Path("storeOrderId") storeOrderId: Int): CancelRescheduleModel

    /** encodedMessage is already URL-encoded by the caller. */
    @FormUrlEncoded
    @POST("store_orders/{storeOrderId}/void")
    suspend fun cancelStoreOrder(
        @Path("storeOrderId") storeOrderId: Int,
        @Field("reason_id") reasonId: Int,
        @Field(value = "comment", encoded = true) encodedMessage: String?
    ): UserStoreOrder

    /**
     * updatedDeliveryTime is sent as delivery_time, and null drops that field from the form.
     */
    @FormUrlEncoded
    @POST("store_orders/{storeOrderId}/reschedule")
    suspend fun rescheduleStoreOrder(
        @Path("storeOrderId") storeOrderId: Int,
        @Field("delivery_time") updatedDeliveryTime: String?
    ): UserStoreOrder

    // Analytics

    /** Posts to the full event-stream URL; the body of the answer is true when accepted. */
    @POST
    suspend fun reportEventStreamEvents(@Url eventStreamUrl: String, @Body model: EventStreamRollUpModel): Boolean

    /**
     * The Unit return discards the answer's body, but a non-2xx status still throws HttpException.
     */
    @POST("realtime/add_to_cart")
    suspend fun realtimeAddToCart(@Body request: RealtimeAddToCartItems)

    /**
     * Same contract as realtimeAddToCart, with the viewed item ids as the JSON body.
     */
    @POST("realtime/pdp_view")
    suspend fun realtimePDPView(@Body request: RealtimeItemIds)

    // Promo codes

    @GET("redemption_codes/verify")
    suspend fun verifyRedemptionCode(@Query("redemption_code") redemptionCode: String?): PromoCodeRedemption

    // User: favorites, registry, prospects, push token, account, Uber link.
    // Favorites and registry changes answer with the whole list as it then stands.

    @GET("user/{userId}/favorites")
    suspend fun getFavorites(@Path("userId") userId: Int): CatalogItemsResponse

    /**
     * Uses the same path as removeFavorite; the POST or DELETE verb alone decides whether the item
     * is added or removed.
     */
    @POST("user/{userId}/favorites/{catalogItemId}")
    suspend fun addFavorite(@Path("userId") userId: Int, @Path("catalogItemId") catalogItemId: Int): CatalogItemsResponse

    @DELETE("user/{userId}/favorites/{catalogItemId}")
    suspend fun removeFavorite(@Path("userId") userId: Int, @Path("catalogItemId") catalogItemId: Int): CatalogItemsResponse

    /**
     * Looks up a registry by numeric user id, while getSharedRegistry takes the string list id
     * from a share link.
     */
    @GET("user/{userId}/registry")
    suspend fun getRegistry(@Path("userId") userId: Int): CatalogItemsResponse

    /** Answers {"share_url": "..."}. */
    @GET("user/{userId}/registry/share_url")
    suspend fun getRegistryShareUrl(@Path("userId") userId: Int): Map<String, String>

    /**
     * listId is a string path segment that Retrofit percent-encodes, so reserved characters such
     * as '/' stay inside one segment.
     */
    @GET("registries/{listId}")
    suspend fun getSharedRegistry(@Path("listId") listId: String): CatalogItemsResponse

    /**
     * Mirrors addFavorite: the same path with DELETE removes the item from the registry.
     */
    @POST("user/{userId}/registry/{catalogItemId}")
    suspend fun addToRegistry(@Path("userId") userId: Int, @Path("catalogItemId") catalogItemId: Int): CatalogItemsResponse

    @DELETE("user/{userId}/registry/{catalogItemId}")
    suspend fun removeFromRegistry(@Path("userId") userId: Int, @Path("catalogItemId") catalogItemId: Int): CatalogItemsResponse

    /**
     * Null longitude, latitude or zip are dropped, so a call with only email and source sends just
     * those two fields.
     */
    @FormUrlEncoded
    @POST("prospects")
    suspend fun postProspect(
        @Field("email") email: String,
        @Field("source") source: String,
        @Field("longitude") longitude: Double?,
        @Field("latitude") latitude: Double?,
        @Field("zip") zip: String?
    ): ProspectUserWrapper

    /**
     * With a Unit return, success means only that no exception was thrown. UserRepository passes
     * "android" as platform.
     */
    @FormUrlEncoded
    @PUT("user/{userId}/push_token")
    suspend fun updateUserPushToken(
        @Path("userId") userId: Int,
        @Field("token") token: String?,
        @Field("platform") platform: String,
        @Field("advertiser_id") advertiserId: String?
    )

    /**
     * Same form as updateUserPushToken without a user path; UserRepository chooses it when the
     * user id is 0.
     */
    @FormUrlEncoded
    @PUT("push_token")
    suspend fun updatePushToken(
        @Field("token") token: String?,
        @Field("platform") platform: String,
        @Field("advertiser_id") advertiserId: String?
    )

    /**
     * DELETE on the same user/{userId} path that getUserInfo reads with GET.
     */
    @DELETE("user/{userId}")
    suspend fun deleteAccount(@Path("userId") userId: Int): DeleteAccountResponse

    /**
     * Unlike the other user calls, this one sends a request body: the UberAccountToken serialized
     * by the configured converter, not a form.
     */
    @POST("user/{userId}/uber/link")
    suspend fun linkUberAccount(@Path("userId") userId: Int, @Body token: UberAccountToken): UberAccountLinkSuccess
}
