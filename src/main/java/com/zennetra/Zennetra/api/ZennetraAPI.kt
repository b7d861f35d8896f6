/*
 * Each public call builds a path and parameters, then passes them to get or send (Volley) or to an
 * Apollo client. It also wraps the caller's RequestCallback in a pair of listener objects that
 * receive the raw result. Volley failures are converted by errorOf into a ZennetraError, and
 * Apollo results reach the listeners through callbackOf. One Volley queue is created on injection
 * or first use and then reused. A new Apollo client, carrying the stored token, is built for each
 * GraphQL call.
 */
package com.zennetra.Zennetra.api

import app.pelretro.AttributeClassesQuery
import app.pelretro.BrandPageQuery
import app.pelretro.PelreTroFullObjQuery
import app.review.type.ReviewInput
import app.review.type.ReviewSort
import app.review.type.ReviewableType
import app.reviews.CreateReviewMutation
import app.reviews.ReviewsQuery
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.Volley
import com.apollographql.apollo.ApolloCall
import com.apollographql.apollo.ApolloClient
import com.apollographql.apollo.api.Input
import com.google.gson.annotations.SerializedName
import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.AppUrls
import com.zennetra.Zennetra.model.Address
import com.zennetra.Zennetra.model.AvailableShelves
import com.zennetra.Zennetra.model.Brand
import com.zennetra.Zennetra.model.BrandContent
import com.zennetra.Zennetra.model.CatalogResponse
import com.zennetra.Zennetra.model.Order
import com.zennetra.Zennetra.model.ProductAttributeClass
import com.zennetra.Zennetra.model.ProductReviews
import com.zennetra.Zennetra.model.ShelvesResponse
import com.zennetra.Zennetra.model.Store
import com.zennetra.Zennetra.model.StoreOrder
import com.zennetra.Zennetra.model.TogglesModel
import com.zennetra.Zennetra.model.User
import com.zennetra.Zennetra.model.ZennetraUserError
import com.zennetra.Zennetra.util.CatalogTools
import com.zennetra.Zennetra.util.ReviewTools
import com.zennetra.Zennetra.util.StorageTools
import okhttp3.OkHttpClient
import org.json.JSONObject
import java.lang.reflect.Type
import javax.inject.Inject
import com.zennetra.Zennetra.model.CatalogItem as CatalogItemModel

/**
 * Volley (REST) and Apollo (GraphQL) client of the Zennetra services. Every call reports through a
 * RequestCallback; the listener classes in this package turn the raw results into what the caller asked for.
 * URLs are built on AppUrls.API_BASE_URL.
 */
open class ZennetraAPI {

    /**
     * A success listener and a failure listener for one request.
     */
    class RequestCallback<T>(@JvmField val success: SuccessListener<T>, @JvmField val failure: ErrorListener) {
        /**
         * These are functional interfaces, so listeners can be lambdas from Kotlin or Java. A
         * success may deliver null data.
         */
        fun interface SuccessListener<T> {
            fun onSuccess(data: T?)
        }

        fun interface ErrorListener {
            fun onError(error: ZennetraError?)
        }
    }

    /**
     * A failed request: the message, the cause, the HTTP status (0 when there was no response) and
     * the server's field errors when the body carried them.
     */
    class ZennetraError @JvmOverloads constructor(var message: String?, var throwable: Throwable? = null) {
        /**
         * Stays 0 unless errorOf finds a network response.
         */
        var statusCode: Int = 0
        var zennetraUserError: ZennetraUserError? = null
    }

    /**
     * One REST resource: its URL under AppUrls.API_BASE_URL and the type its JSON body parses to.
     */
    class Endpoint(private val path: String, val returnType: Type) {
        /**
         * Read on each access, so the URL follows the current value of AppUrls.API_BASE_URL. The
         * path is appended with no separator added.
         */
        val url: String
            get() = AppUrls.API_BASE_URL + path
    }

    /**
     * JSON envelopes of the REST responses.
     */
    class Wrappers {
        /**
         * Matches a body shaped {"token":{"token":"abc"}}: the outer field holds a Value, whose
         * own token field is the string.
         */
        class Token {
            @SerializedName("token")
            var token: Value? = null

            class Value {
                @SerializedName("token")
                var token: String? = null
            }
        }

        class TempToken {
            @SerializedName("temp_token")
            var tempToken: String = ""
        }

        class CatalogItem {
            @SerializedName("catalog_item")
            var catalogItem: CatalogItemModel? = null
        }

        class Brands {
            @SerializedName("brands")
            var brands: List<Brand>? = null
        }

        class LatestReviews {
            @SerializedName("store_orders")
            var storeOrders: List<StoreOrder> = listOf()

            @SerializedName("catalog_items")
            var catalogItems: List<CatalogItemModel> = listOf()
        }

        class UserInfo {
            @SerializedName("user")
            var user: User? = null
        }

        class UserOrders {
            @SerializedName("orders")
            var orders: List<Order>? = null
        }

        class UserOrder {
            @SerializedName("order")
            var order: Order? = null
        }

        class UserAddress {
            @SerializedName("address")
            var address: Address? = null
        }

        class UserAddresses {
            @SerializedName("addresses")
            var addresses: ArrayList<Address>? = null
        }
    }

    private var queue: RequestQueue? = null

    /**
     * Created on first use with the App context and cached in the field, so every later request
     * shares the same queue.
     */
    private fun queue(): RequestQueue {
        return queue ?: Volley.newRequestQueue(App.get()).also { queue = it }
    }

    /**
     * Method-injection hook (ZennetraAPI_MembersInjector): starts the request queue once the API
     * is injected.
     */
    @Inject
    fun Zennetra() {
        // Injection calls this so the queue exists before the first request. Calls made without
        // injection still create the queue through queue().
        queue()
    }

    /**
     * Falls back to 0 when nobody is signed in, so user paths become, for example,
     * "user/0/orders/5".
     */
    private fun userId(): Int = App.get().currentUser?.userId ?: 0

    /**
     * The message starts as the exception's message, or its class name when there is none. When a
     * response exists, the status is copied and the body replaces the message.
     */
    private fun errorOf(e: VolleyError): ZennetraError {
        val error = ZennetraError(e.message ?: e.javaClass.simpleName, e)
        e.networkResponse?.let { response ->
            error.statusCode = response.statusCode
            val body = response.data?.let { String(it) } ?: ""
            // For example, a 404 with an empty body gives the message "HTTP 404".
            error.message = body.ifEmpty { "HTTP ${response.statusCode}" }
            if (body.isNotEmpty()) {
                // A body that does not parse as ZennetraUserError leaves the field null, and the
                // error is still reported.
                error.zennetraUserError = try { ZennetraUserError(body) } catch (ex: Exception) { null }
            }
        }
        return error
    }

    /** GET with the params in the query string. */
    private fun <T> get(path: String, type: Type, params: List<Pair<String, String>>, success: RequestCallback.SuccessListener<T>, failure: RequestCallback.ErrorListener) {
        // The params are copied into an ArrayList for the request. The parsed body goes to
        // success, and any Volley error is converted by errorOf before it goes to failure.
        queue().add(ZennetraObjectRequest<T>(Request.Method.GET, Endpoint(path, type), ArrayList(params), false,
            Response.Listener { success.onSuccess(it) }, Response.ErrorListener { failure.onError(errorOf(it)) }))
    }

    /** POST/PUT with a JSON body. */
    private fun <T> send(method: Int, path: String, type: Type, body: JSONObject, success: RequestCallback.SuccessListener<T>, failure: RequestCallback.ErrorListener) {
        // Same flow as get, but the JSONObject is the request body and the method comes from the
        // caller.
        queue().add(ZennetraObjectRequest<T>(method, Endpoint(path, type), body,
            Response.Listener { success.onSuccess(it) }, Response.ErrorListener { failure.onError(errorOf(it)) }))
    }

    /**
     * The token is read on every call and is empty when none is stored. The interceptor adds
     * "Authorization: Token token=<token>" to every request made through this client.
     */
    private fun apollo(path: String): ApolloClient {
        val token = StorageTools.getActiveToken() ?: ""
        val okHttp = OkHttpClient.Builder().addInterceptor { chain ->
            chain.proceed(chain.request().newBuilder().header("Authorization", "Token token=$token").build())
        }.build()
        // The path selects the GraphQL endpoint, "graphql" or "reviews/graphql".
        return ApolloClient.builder().serverUrl(AppUrls.API_BASE_URL + path).okHttpClient(okHttp).build()
    }

    /**
     * MakeRequestCallback2 takes a listener of Any, so the typed listener is cast to fit, and the
     * result is cast back to the call's data type.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <D> callbackOf(success: RequestCallback.SuccessListener<D>, failure: RequestCallback.ErrorListener): ApolloCall.Callback<D> =
        MakeRequestCallback2(success as RequestCallback.SuccessListener<Any>, failure) as ApolloCall.Callback<D>

    // --- start-up ---

    fun toggles(postalCode: String, callback: RequestCallback<TogglesModel>) {
        get("toggles", TogglesModel::class.java, listOf(Pair("postal_code", postalCode)),
            TogglesSuccessListener(callback), TogglesErrorListener(callback))
    }

    /**
     * A null query is sent as an empty postal_code in the POST body.
     */
    fun authorize(searchQuery: String?, callback: RequestCallback<Wrappers.Token>) {
        send(Request.Method.POST, "authorize", Wrappers.Token::class.java, JSONObject().put("postal_code", searchQuery ?: ""),
            AuthorizeSuccessListener(callback), AuthorizeErrorListener(callback))
    }

    fun availableShelves(callback: RequestCallback<AvailableShelves>) {
        get("available_shelves", AvailableShelves::class.java, listOf(),
            AvailableShelvesSuccessListener(callback), AvailableShelvesErrorListener(callback))
    }

    // --- catalog ---

    @JvmOverloads
    fun catalogShelves(categoryId: Int? = null, lastShelfId: Int = -1, callback: RequestCallback<ShelvesResponse>) {
        // Null and -1 both mean no category, and -1 for lastShelfId means no last shelf. For
        // example, categoryId 5 and lastShelfId 40 send category_id=5&last_shelf_id=40, while the
        // defaults send no parameters.
        val params = arrayListOf<Pair<String, String>>()
        if (categoryId != null && categoryId != -1) params.add(Pair("category_id", "$categoryId"))
        if (lastShelfId != -1) params.add(Pair("last_shelf_id", "$lastShelfId"))
        get("catalog/shelves", ShelvesResponse::class.java, params,
            CatalogShelvesSuccessListener(callback), CatalogShelvesErrorListener(callback))
    }

    /**
     * One page of the catalog for the catalog's facets and search query. includeFacets asks for the
     * facets in the same response; otherwise page 1 fetches them afterwards for facetsListener.
     */
    @JvmOverloads
    fun facetedCatalog(
        catalog: CatalogResponse?,
        page: Int = 1,
        pageSize: Int = 20,
        addOnFilter: Boolean? = null,
        storeId: Int? = null,
        includeFacets: Boolean = false,
        upc: String? = null,
        callback: RequestCallback<CatalogResponse>,
        facetsListener: RequestCallback<CatalogResponse>? = null
    ) {
        val params = arrayListOf<Pair<String, String>>()
        // An empty search query is left out, just like a null one.
        catalog?.searchQuery?.let { if (it.isNotEmpty()) params.add(Pair("q", it)) }
        catalog?.facets?.let { CatalogTools.writeFacetsToParams(params, it) }
        if (addOnFilter == true) params.add(Pair("add_on_filter", "true"))
        storeId?.let { params.add(Pair("store_id", "$it")) }
        upc?.let { params.add(Pair("upc", it)) }
        // The flag is inverted for the server: includeFacets false sends skip_facets=true.
        params.add(Pair("skip_facets", "${!includeFacets}"))
        // Paging goes only into this copy. The success listener receives params without page and
        // per_page, together with the page number and this API.
        val requestParams = ArrayList(params)
        requestParams.add(Pair("page", "$page"))
        requestParams.add(Pair("per_page", "$pageSize"))
        get("catalog", CatalogResponse::class.java, requestParams,
            FacetedCatalogSuccessListener(catalog, App.get().deliveryAddress, callback, facetsListener, page, params, this),
            FacetedCatalogErrorListener(callback))
    }

    /**
     * The params are sent as given, and results or failures go to facetsListener.
     */
    fun getFacets(searchQuery: String?, params: ArrayList<Pair<String, String>>, facetsListener: RequestCallback<CatalogResponse>) {
        get("catalog/facets", CatalogResponse::class.java, params,
            GetFacetsSuccessListener(searchQuery, App.get().deliveryAddress, facetsListener), GetFacetsErrorListener(facetsListener))
    }

    /**
     * The body is wrapped under "catalog_item", and both listeners also receive the requested id.
     */
    fun catalogItem(catalogItemId: Int, callback: RequestCallback<CatalogItemModel>) {
        get("catalog_items/$catalogItemId", Wrappers.CatalogItem::class.java, listOf(),
            CatalogItemSuccessListener(callback, catalogItemId), CatalogItemErrorListener(catalogItemId, callback))
    }

    fun catalogAddOns(collectionIds: List<Int>, stores: List<Store>, pageSize: Int, callback: RequestCallback<CatalogResponse>) {
        val params = arrayListOf<Pair<String, String>>()
        // "%5B%5D" is the URL-encoded "[]", and each id gets its own pair. For example, [3, 5]
        // gives tid[]=3&tid[]=5. Store ids follow the same pattern.
        collectionIds.forEach { params.add(Pair("tid%5B%5D", "$it")) }
        stores.forEach { params.add(Pair("store_id%5B%5D", "${it.storeId}")) }
        params.add(Pair("per_page", "$pageSize"))
        get("catalog/add_ons", CatalogResponse::class.java, params,
            CatalogAddOnsSuccessListener(callback), CatalogAddOnsErrorListener(callback))
    }

    fun addOnCollectionsForCategories(categoryIds: List<String>, callback: RequestCallback<List<Int>>) {
        // A null add-on test bucket is sent as "".
        apollo("graphql").query(PelreTroFullObjQuery(categoryIds, App.get().addOnTestBucket ?: ""))
            .enqueue(callbackOf(AddOnCollectionsForCategoriesSuccessListener(callback), AddOnCollectionsForCategoriesErrorListener(callback)))
    }

    fun attributeClasses(callback: RequestCallback<List<ProductAttributeClass>>) {
        apollo("graphql").query(AttributeClassesQuery())
            .enqueue(callbackOf(AttributeClassesSuccessListener(callback), AttributeClassesErrorListener(callback)))
    }

    // --- brands ---

    fun brandPage(brandId: Int, contentCallback: RequestCallback<BrandContent>, featuredProductCallback: RequestCallback<CatalogItemModel>,
                  catalogCallback: RequestCallback<CatalogResponse>) {
        // The brand id is sent as a string. The success listener gets this API and the catalog and
        // featured-product callbacks, but a failure is reported only to contentCallback.
        apollo("graphql").query(BrandPageQuery("$brandId"))
            .enqueue(callbackOf(BrandPageSuccessListener(contentCallback, this, catalogCallback, brandId, featuredProductCallback),
                BrandPageErrorListener(contentCallback)))
    }

    fun homeBrands(callback: RequestCallback<List<Brand>>) {
        get("brands/home", Wrappers.Brands::class.java, listOf(),
            HomeBrandsSuccessListener(callback), HomeBrandsErrorListener(callback))
    }

    // --- user ---

    fun userOrders(userId: Int, statuses: IntArray, callback: RequestCallback<Wrappers.UserOrders>) {
        get("user/$userId/orders", Wrappers.UserOrders::class.java, statuses.map { Pair("status%5B%5D", "$it") },
            UserOrdersSuccess(callback), UserOrdersError(callback))
    }

    /**
     * Unlike the calls that use userId(), the user id here comes from the caller.
     */
    fun userTempToken(userId: Int, callback: RequestCallback<Wrappers.TempToken>) {
        get("user/$userId/temp_token", Wrappers.TempToken::class.java, listOf(),
            UserTempTokenSuccess(callback), UserTempTokenError(callback))
    }

    fun updateUserInfo(birthday: String?, email: String?, firstName: String?, lastName: String?, phone: String?, callback: RequestCallback<User>) {
        // Android's JSONObject.put removes the key when the value is null. So only non-null fields
        // are sent: passing just an email sends {"email": ...}.
        val body = JSONObject().put("birthday", birthday).put("email", email).put("first_name", firstName)
            .put("last_name", lastName).put("phone", phone)
        // Targets the signed-in user's id, not a caller-supplied one.
        send(Request.Method.PUT, "user/${userId()}", Wrappers.UserInfo::class.java, body,
            UpdateUserInfoSuccess(callback), UpdateUserInfoError(callback))
    }

    fun updateUserDisplayName(displayName: String?, callback: RequestCallback<User>) {
        // Same endpoint as updateUserInfo, sending only display_name.
        send(Request.Method.PUT, "user/${userId()}", Wrappers.UserInfo::class.java, JSONObject().put("display_name", displayName),
            UpdateUserDisplayNameSuccess(callback), UpdateUserDisplayNameError(callback))
    }

    /**
     * Only the fields that are not null are sent.
     */
    fun updateOrderInfo(orderId: String, comment: String?, firstName: String?, lastName: String?, address2: String?, phone: String?,
                        callback: RequestCallback<Wrappers.UserOrder>) {
        val body = JSONObject()
        comment?.let { body.put("order_comment", it) }
        firstName?.let { body.put("first_name", it) }
        lastName?.let { body.put("last_name", it) }
        address2?.let { body.put("address2", it) }
        phone?.let { body.put("phone", it) }
        // The order id goes into the path as given, under the signed-in user.
        send(Request.Method.PUT, "user/${userId()}/orders/$orderId", Wrappers.UserOrder::class.java, body,
            UpdateOrderInfoSuccessListener(callback), UpdateOrderInfoErrorListener(callback))
    }

    // --- reviews ---

    fun getProductReviews(catalogItemId: Int, page: Int, pageSize: Int, sort: ReviewSort?, callback: RequestCallback<ProductReviews>) {
        // The item id is sent as a string, and page, page size and sort are each wrapped with
        // Input.fromNullable.
        apollo("reviews/graphql").query(ReviewsQuery("$catalogItemId", ReviewableType.CATALOGITEM, Input.fromNullable(page),
            Input.fromNullable(pageSize), Input.fromNullable(sort)))
            .enqueue(callbackOf(ProductReviewsSuccessListener(catalogItemId, callback), ProductReviewsErrorListener(callback)))
    }

    fun createProductReview(uuid: String?, catalogItem: CatalogItemModel, displayName: String?, email: String?, body: String?, rating: Int,
                            callback: RequestCallback<String>) {
        // The reviewable id comes from the catalog item, and the type is fixed to CATALOGITEM.
        val review = ReviewInput(
            uuid = Input.fromNullable(uuid),
            userEmail = Input.fromNullable(email),
            reviewableId = catalogItem.catalogItemId,
            reviewableType = ReviewableType.CATALOGITEM,
            rating = Input.fromNullable(rating),
            body = Input.fromNullable(body),
            displayName = Input.fromNullable(displayName)
        )
        apollo("reviews/graphql").mutate(CreateReviewMutation(review))
            .enqueue(callbackOf(CreateProductReviewSuccessListener(callback), CreateProductReviewErrorListener(callback)))
    }

    fun createStoreOrderReview(orderId: Int, storeId: Int, rating: Int, comment: String?, callback: RequestCallback<Boolean>) {
        // A null comment is sent as "". The body parses to StoreOrder, while the caller's callback
        // is typed Boolean.
        send(Request.Method.POST, "user/${userId()}/orders/$orderId/stores/$storeId/review", StoreOrder::class.java,
            JSONObject().put("rating", rating).put("comment", comment ?: ""),
            CreateStoreOrderReviewSuccessListener(callback), CreateStoreOrderReviewErrorListener(callback))
    }

    /**
     * Shares its path with getUnreviewedCatalogItems; only the "reviewed" value and the listeners
     * differ.
     */
    fun getReviewedCatalogItems(page: Int, pageSize: Int, callback: RequestCallback<ReviewTools.UserReviewsPage>) {
        get("user/${userId()}/reviews/catalog_items", ReviewTools.UserReviewsPage::class.java,
            listOf(Pair("reviewed", "true"), Pair("page", "$page"), Pair("per_page", "$pageSize")),
            ReviewedCatalogItemsSuccessListener(callback), ReviewedCatalogItemsErrorListener(callback))
    }

    fun getUnreviewedCatalogItems(page: Int, pageSize: Int, callback: RequestCallback<ReviewTools.UserReviewsPage>) {
        get("user/${userId()}/reviews/catalog_items", ReviewTools.UserReviewsPage::class.java,
            listOf(Pair("reviewed", "false"), Pair("page", "$page"), Pair("per_page", "$pageSize")),
            UnreviewedCatalogItemsSuccessListener(callback), UnreviewedCatalogItemsErrorListener(callback))
    }

    /**
     * Both lists in the wrapper default to empty.
     */
    fun getUnreviewedLatest(callback: RequestCallback<Wrappers.LatestReviews>) {
        get("user/${userId()}/reviews/latest", Wrappers.LatestReviews::class.java, listOf(),
            UnreviewedLatestSuccessListener(callback), UnreviewedLatestErrorListener(callback))
    }
}
