/*
 * Fetches product data from a REST service and two Apollo GraphQL clients, and reports each
 * outcome as an Either instead of throwing. REST calls return Left with the caught exception.
 * GraphQL calls return Left with an Error: either the first server error message or UnknownError.
 * Location, advertiser id, stores and toggles are read from the App singleton at call time, so
 * results depend on that shared state. Top-level helpers turn selected facets into query
 * parameters and reorder store availabilities to follow a server-side sort.
 */
package com.zennetra.Zennetra.repository

import app.pelretro.AttributeClassesQuery
import app.pelretro.PelreTroFullObjQuery
import app.review.type.ReviewSort
import app.review.type.ReviewableType
import app.reviews.ReviewsQuery
import com.apollographql.apollo.ApolloClient
import com.apollographql.apollo.api.Input
import com.apollographql.apollo.coroutines.await
import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.StagingConfig
import com.zennetra.Zennetra.model.Availability
import com.zennetra.Zennetra.model.CatalogItem
import com.zennetra.Zennetra.model.CatalogItemsResponse
import com.zennetra.Zennetra.model.CatalogResponse
import com.zennetra.Zennetra.model.EtaModel
import com.zennetra.Zennetra.model.Facet
import com.zennetra.Zennetra.model.FacetType
import com.zennetra.Zennetra.model.ProductAttributeClass
import com.zennetra.Zennetra.model.ProductAttributeDefinition
import com.zennetra.Zennetra.model.ProductReviews
import com.zennetra.Zennetra.model.SearchAutocompleteResponse
import com.zennetra.Zennetra.model.ShelvesResponse
import com.zennetra.Zennetra.model.StarDistribution
import com.zennetra.Zennetra.model.Store
import com.zennetra.Zennetra.model.StoreSortRequest
import com.zennetra.Zennetra.model.StoreSortRequestAvailability
import com.zennetra.Zennetra.model.StoreSortRequestVariant
import com.zennetra.Zennetra.model.StoreSortResponseStore
import com.zennetra.Zennetra.model.Variant
import com.zennetra.Zennetra.repository.api.ZennetraApiService
import com.zennetra.Zennetra.repository.api.encoded
import com.zennetra.Zennetra.util.Either
import java.io.UnsupportedEncodingException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * True only when key is not "q" and contains no bracket, raw or percent-encoded; .not() negates
 * just the parenthesized contains check. For example "brand" gives true, so the caller sends
 * "brand[]", while "q" and "tags[]" give false and are sent unchanged.
 */
private fun shouldAddBracketsInParam(key: String) : Boolean =
    key != "q" &&
            (key.contains("[") ||
                    key.contains("]") ||
                    key.contains("%5B") ||
                    key.contains("%5D"))
        .not()

/**
 * Reorders this list to follow the store order in other, matching on storeId. For example stores
 * [1, 2, 3] with other [3, 1] yield [store 3, store 1]. Entries absent from other are dropped, and
 * a storeId in other that is missing here makes the !! lookup throw.
 */
fun List<Availability>.sortByMatchingIds(
    other: List<StoreSortResponseStore>
): List<Availability> {

    // Maps each storeId to its position; with duplicate storeIds the last position wins.
    val firstListIndexMap = withIndex().associate { (index, value) ->
        value.storeId to index
    }

    return other.map { value ->
        val index = firstListIndexMap[value.storeId]!!
        this[index]
    }
}

/**
 * Builds filter parameters from every selected option of facets that have both a key and options.
 * Range facets produce key[min] and key[max] entries; other facets produce one URL-encoded value
 * under key[] or the bare key. Because the result is a map, a second selected option of the same
 * facet replaces the first under the same key.
 */
internal fun List<Facet>.toQueryMap(): Map<String, String?> {
    val queryMap = mutableMapOf<String, String?>()
    filter {
        it.key != null && it.options != null
    }.flatMap { facet ->
        facet.options!!
            .filter { it.selected == true }.map {
                // Options whose selected flag is false or null are skipped, and any facet type
                // other than "range" is treated as multiselect.
                FacetOptionUi(
                    option = it,
                    type = if (facet.type == "range") {
                        FacetType.RANGE
                    } else {
                        FacetType.MULTISELECT
                    },
                    facetKey = facet.key!!
                )
            }
    }.forEach {
        when(it.type) {
            FacetType.RANGE -> {
                // Example: facet key "price" with min 5 and max 20 yields price[min]=5.0 and
                // price[max]=20.0; a null bound adds no entry.
                it.option.min?.let { min ->
                    queryMap.put(it.facetKey + "[min]", min.toDouble().toString())
                }
                it.option.max?.let { max ->
                    queryMap.put(it.facetKey + "[max]", max.toDouble().toString())
                }
            }
            FacetType.MULTISELECT -> {
                // A null value becomes an empty string; if encoding throws, the raw value is used
                // instead.
                val encodedValue = try {
                    it.option.value?.encoded() ?: ""
                } catch (e: Exception) {
                    it.option.value
                }
                // Keys that already carry brackets, and the key "q", are used as they stand; all
                // others get [] appended.
                if (shouldAddBracketsInParam(it.facetKey))
                    queryMap.put(it.facetKey + "[]", encodedValue)
                else
                    queryMap.put(it.facetKey, encodedValue)
            }
        }
    }
    return queryMap
}

/**
 * apolloContentClient serves the pelretro and attribute class queries, eldeRioClient serves
 * reviews, and zennetraApiService handles every REST call.
 */
class ProductRepository(
    private val zennetraApiService: ZennetraApiService,
    private val apolloContentClient: ApolloClient,
    private val eldeRioClient: ApolloClient
) {

    // ── Classes ───────────────────────────────────────────────────────────────────────────

    sealed class Error {
        /**
         * Carries the first GraphQL error message when a response has no data.
         */
        data class NetworkError(val message: String): Error()
        object MissingField: Error()
        /**
         * Returned when a response has neither data nor an error message, and for any exception
         * thrown during a query.
         */
        object UnknownError: Error()
    }

    /**
     * Shared by getCatalogItem and getCatalogItems; it throws on failure and leaves the wrapping
     * to them. With no address set, lat and long are sent as the string "null", and the advertiser
     * id goes in as userAddress.
     */
    private suspend fun requestCatalogItem(itemId: String, enableShippingTest: String? = null): CatalogItem {
        val userAddress = App.get().address
        val lat  = userAddress?.latitude.toString()
        val long = userAddress?.longitude.toString()
        val uuid = App.get().advertiserId
        return zennetraApiService.getCatalogItem(
            itemId,
            lat,
            long,
            userAddress = uuid,
            enableShippingTest = enableShippingTest
        ).catalogItem
    }

    /**
     * Loads collection ids and randomize flags for the given categories through the content
     * client, sending an unset test bucket as an empty string. Any exception, including one from
     * await, is reported as UnknownError, so its message is lost.
     */
    suspend fun getPelreTro(categoryIds: List<String>): Either<Error, List<PelreTroUi>> {
        return try {
            val response = apolloContentClient.query(PelreTroFullObjQuery(categoryIds, App.get().addOnTestBucket ?: "")).await()
            val data = response.data?.add_on_multiple_items_full_obj
            if (data != null) {
                val addOnCollections = data.map { pelreTro ->
                    PelreTroUi(
                        collectionId = pelreTro.collection_id,
                        isRandomized = pelreTro.randomize
                    )
                }
                Either.Right(addOnCollections)
            } else {
                val message = response.errors?.firstOrNull()?.message
                if(message != null) {
                    Either.Left(Error.NetworkError(message))
                } else {
                    Either.Left(Error.UnknownError)
                }
            }
        } catch (e: Exception) {
            Either.Left(Error.UnknownError)
        }
    }

    /**
     * Requests suggested items for a catalog item near the user's address, limited to the selected
     * stores or, when none are chosen, the nearby stores; any thrown exception is returned as
     * Left.
     */
    suspend fun getAlsoViewedItems(
        catalogItemId: String,
        pdpProductAdsTest: String = "control",
    ): Either<Exception, CatalogItemsResponse> {
        val userAddress = App.get().address
        // Without selected stores the nearby stores are used
        val stores = if (App.get().selectedStores.isNullOrEmpty()) App.get().nearbyStores else App.get().selectedStores
        val uuid = App.get().advertiserId
        return try {
            val lat = userAddress?.latitude.toString()
            val long = userAddress?.longitude.toString()
            // Arguments are positional, so their order must match the service signature; the
            // advertiser id is passed twice.
            zennetraApiService.getSuggestedCatalogItems(
                catalogItemId,
                lat,
                long,
                uuid,
                uuid,
                false,
                "item",
                10,
                0,
                stores.map { it.id.toString() },
                pdpProductAdsTest
            ).let {
                Either.Right(it)
            }
        } catch(e: Exception) {
            Either.Left(e)
        }
    }

    /**
     * Reads attribute class definitions, copying each attribute's key, title, style and the raw
     * string of its type enum. Missing data and exceptions are reported the same way as in
     * getPelreTro.
     */
    suspend fun getAttributeClasses(): Either<Error, List<ProductAttributeClass>> {
        return try {
            val response = apolloContentClient.query(AttributeClassesQuery()).await()
            val data = response.data?.attributeClasses
            if (data != null) {
                val attributes = data.map { attributeClass ->
                    ProductAttributeClass(
                        classId = attributeClass.attributeClassId,
                        attributes = attributeClass.attributes.map { attribute ->
                            ProductAttributeDefinition(
                                key = attribute.key,
                                title = attribute.title,
                                style = attribute.style,
                                type = attribute.type.rawValue
                            )
                        }
                    )
                }
                Either.Right(attributes)
            } else {
                val message = response.errors?.firstOrNull()?.message

                if(message != null) Either.Left(Error.NetworkError(message)) else Either.Left(Error.UnknownError)
            }
        } catch (e: Exception) {
            Either.Left(Error.UnknownError)
        }
    }

    /**
     * The flow is cold: the query runs each time the flow is collected, and each collection emits
     * exactly one result.
     */
    suspend fun getAttributeClassesFlow(): Flow<Either<Error, List<ProductAttributeClass>>> {
        return flow {
            emit(getAttributeClasses())
        }
    }

    suspend fun getCatalogItem(itemId: String, enableShippingTest: String? = null) : Either<Exception, CatalogItem> {
        return try {
            Either.Right(requestCatalogItem(itemId, enableShippingTest))
        }
        catch (e: Exception) {
            Either.Left(e)
        }
    }

    /**
     * Fetches the items one after another in list order when the flow is collected. The first
     * failure discards items already fetched and emits a single Left. An empty id list emits Right
     * with an empty list.
     */
    suspend fun getCatalogItems(itemIds: List<String>, enableShippingTest: String? = null): Flow<Either<Exception, List<CatalogItem>>> {

        return flow {
            emit(try {
                Either.Right(itemIds.map {
                    requestCatalogItem(it, enableShippingTest)
                })
            } catch (e: Exception) {
                Either.Left(e)
            })
        }
    }

    /** Shelves of a catalog category */
    suspend fun getCatalogShelves(categoryId: Int, lastShelfId: Int? = null): Either<Exception, ShelvesResponse> {
        // Shelf and item counts come from toggles, defaulting to 5 shelves per page and 12 items
        // per shelf when unset. Stores are identified by storeId here, not by id as in the other
        // calls.
        return try {
            val zennetra = App.get().toggles
            val userAddress = App.get().address
            val uuid = App.get().advertiserId
            val selectedStores = App.get().selectedStores

            // Without an address there are no coordinates to send, so this throw becomes Left
            // right away.
            if (userAddress == null) throw Exception()

            zennetraApiService.getCatalogShelves(
                latitude = userAddress.latitude,
                longitude = userAddress.longitude,
                stores = selectedStores.map { it.storeId },
                lastShelfId = lastShelfId,
                shelvesPerPage = zennetra.shelvesPerPage ?: 5,
                catalogItemsPerShelf = zennetra.catalogItemsPerShelf ?: 12,
                userAddress = uuid,
                deliveryVerb = uuid,
                categoryId = categoryId,
                randomize = true
            ).let {
                Either.Right(it)
            }
        } catch (e: Exception) {
            Either.Left(e)
        }
    }

    /**
     * Runs a catalog search for the given catalog state. Facets are always requested and parts are
     * never collapsed. Selected facets become filters through toQueryMap, or an empty map when
     * facets is null.
     */
    @Suppress("LongParameterList")
    suspend fun getFacetedCatalog(
        catalog: CatalogResponse,
        skipFacets: Boolean = true,
        storeId: Int? = null,
        randomizedSort: String? = null,
        skipPreprocessing: Boolean = false,
        withUpc: String? = null, // scanned barcode
        page: Int = 1,
        perPage: Int,
        uuid: String?,
        searchProductAdsTest: String? = null,
        searchBannerAdsTest : String? = null,
        searchDeadendTest : String? = null,
        enableShippingTest: String? = null,
        categoryRankTest: String? = null,
        enableVideoAdTest : String? = null,
    ): Either<Exception, CatalogResponse> {

        // A randomized sort, when given, takes precedence over the catalog's selected sort option;
        // the uuid argument fills both userAddress and deliveryVerb.
        return try {
            zennetraApiService.getCatalog(
                lat = catalog.latitude.toString(),
                lng = catalog.longitude.toString(),
                perPage = perPage,
                page = page,
                collapseParts = false,
                facets = true,
                sort = randomizedSort ?: catalog.selectedSortOption?.value,
                pinnedStoreId = storeId,
                skipFacets = skipFacets,
                allowCpuZoomout = StagingConfig.ALLOW_CPU_ZOOMOUT,
                searchQuery = when {
                    // A null or blank search query is sent as null. Further down, scanned is true
                    // only for a non-empty barcode, and skipPreprocessing is sent as "1" or null.
                    catalog.searchQuery.isNullOrBlank() -> null
                    else -> catalog.searchQuery
                },
                userAddress = uuid,
                deliveryVerb = uuid,
                upc = withUpc,
                scanned = !withUpc.isNullOrEmpty(),
                skipPreprocessing = if (skipPreprocessing) "1" else null,
                filters = catalog.facets?.toQueryMap().orEmpty(),
                searchAdsTest = searchProductAdsTest,
                searchAdsBannerTest = searchBannerAdsTest,
                searchDeadendTest = searchDeadendTest,
                enableShippingTest = enableShippingTest,
                categoryRankTest = categoryRankTest,
                videoAdsTest = enableVideoAdTest,
            ).apply {
                // The response is mutated to carry the caller's search query, including a blank
                // one, and the caller's coordinates instead of the values the server returned.
                searchQuery = catalog.searchQuery
                latitude = catalog.latitude
                longitude = catalog.longitude
            }.let {
                Either.Right(it)
            }
        } catch(e: Exception) {
            Either.Left(e)
        }
    }

    /**
     * Pages through reviews of one catalog item, passing page, perPage and sort as optional
     * inputs. The rating keeps count and average, and maps point1 through point5 onto ones through
     * fives. The result is tagged with catalogItemId, and missing data and exceptions are reported
     * the same way as in getPelreTro.
     */
    suspend fun getProductReviews(
        catalogItemId: Int,
        page: Int,
        perPage: Int,
        sort: ReviewSort,
    ): Either<Error, ProductReviews> {
        return try {
            val response = eldeRioClient.query(
                ReviewsQuery(
                    reviewableId = catalogItemId.toString(),
                    reviewableType = ReviewableType.CATALOGITEM,
                    page = Input.optional(page),
                    perPage = Input.optional(perPage),
                    sort = Input.optional(sort),
                )
            ).await()
            val data = response.data?.reviewCollection
            if (data != null) {
                val product = ProductReviews(
                    rating = data.rating.let {
                        ProductReviews.Rating(
                            count = it.count,
                            average = it.average,
                            distribution = it.distribution.let {
                                StarDistribution(
                                    ones = it.point1,
                                    twos = it.point2,
                                    threes = it.point3,
                                    fours = it.point4,
                                    fives = it.point5
                                )
                            }
                        )
                    },
                    reviews = data.reviews.map {
                        // Each review is flattened to its fragment. createdAt is turned
                        // into a string.
                        it.fragments.review.let {
                            ProductReviews.Review(
                                title = it.title,
                                content = it.body,
                                name = it.displayName,
                                score = it.rating,
                                date = it.createdAt.toString(),
                                verified_buyer = it.verifiedBuyer,
                                source = it.source
                            )
                        }
                    },
                    catalogItemId = catalogItemId
                )
                Either.Right(product)
            } else {
                val message = response.errors?.firstOrNull()?.message
                if(message != null) Either.Left(Error.NetworkError(message)) else Either.Left(Error.UnknownError)
            }
        } catch (e: Exception) {
            Either.Left(Error.UnknownError)
        }
    }

    /**
     * The query is encoded before sending, and only UnsupportedEncodingException falls back to the
     * raw query. Any other failure, including from the service, is returned as Left. Products are
     * always hydrated.
     */
    suspend fun getSearchAutocompleteResults(
        query: String,
        uuid: String,
        autocompleteAdsTest: String,
        stores: List<Store>,
        enableShippingTest: String
    ) : Either<Exception, SearchAutocompleteResponse> {
        return try {
            zennetraApiService.getSearchAutocomplete(
                query = try { query.encoded() } catch(e: UnsupportedEncodingException) { query },
                stores = stores.map { it.id.toString() },
                userAddress = uuid,
                adsTest = autocompleteAdsTest,
                hydrateProducts = true,
                enableShippingTest = enableShippingTest
            ).let { Either.Right(it) }
        } catch(e: Exception) {
            Either.Left(e)
        }
    }

    /** Asks the API to sort the stores offering each variant */
    suspend fun getSortedStores(
        userId: Int,
        uuid: String = App.get().advertiserId,
        catalogItemId: String,
        variants: List<Variant>,
        stores: List<Store>,
        etas: Map<String, EtaModel>,
    ): Either<Exception, List<Variant>> {
        // Builds one sort request covering every variant's availabilities, sends it, and then
        // reorders each variant's availabilities to the store order in the response. A non-numeric
        // catalogItemId, or a response lacking one of the variants, throws and yields Left.
        return try {

            val storeSortRequest = StoreSortRequest(
                userId = userId,
                uuid = uuid,
                catalogItemId = catalogItemId.toInt(),
                variants = variants.map { v ->
                    StoreSortRequestVariant(
                        variantId = v.variantId,
                        availabilities = v.availabilities?.map {
                            // Missing values default to 0.0: price when priceRaw is null,
                            // deliveryFee when no entry in stores has this id, and eta when etas
                            // has no entry keyed by the storeId as a string. A variant with null
                            // availabilities sends an empty list.
                            StoreSortRequestAvailability(
                                storeId = it.storeId,
                                price = it.priceRaw ?: 0.0,
                                deliveryFee = stores.find { store -> store.id == it.storeId }?.deliveryFee ?: 0.0,
                                deliveryMinimum = it.deliveryMinimum,
                                eta = etas[it.storeId.toString()]?.highAdjusted?.toDouble() ?: 0.0,
                                uberOne = it.isUberOneEligible,
                            )
                        }.orEmpty()
                    )
                })

            // Variants with null availabilities are returned unchanged without consulting the
            // response.
            zennetraApiService.getSortedStores(storeSortRequest).let { response ->
                Either.Right(variants.map { variant ->
                    val availabilities = variant.availabilities ?: return@map variant
                    // first throws NoSuchElementException when no response variant has this id,
                    // and the catch below turns that into Left.
                    val sortedVariant = response.variants.first { it.variantId == variant.variantId }
                    // Example: availabilities for stores [7, 9], with a response listing [9, 7],
                    // become [store 9, store 7].
                    variant.copy(
                        availabilities = ArrayList(availabilities.sortByMatchingIds(sortedVariant.stores))
                    )
                })
            }
        } catch(e: Exception) {
            Either.Left(e)
        }
    }
}
