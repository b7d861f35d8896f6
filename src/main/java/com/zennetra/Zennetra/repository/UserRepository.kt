/*
 * Wraps ZennetraApiService user calls and one Apollo GraphQL query so they return Either values: a
 * thrown exception becomes Either.Left and a result becomes Either.Right, so callers branch on the
 * value instead of catching. Most methods delegate through the private call helper. getUser has
 * its own try block and also writes the fetched user back to the App singleton. updatePushToken
 * reads the token from SharedPrefManager before choosing between the per-user endpoint and the
 * device endpoint.
 */
package com.zennetra.Zennetra.repository

import com.apollographql.apollo.ApolloClient
import com.apollographql.apollo.coroutines.await
import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.repository.api.ZennetraApiService
import com.zennetra.Zennetra.model.CatalogItemsResponse
import com.zennetra.Zennetra.model.DeleteAccountResponse
import com.zennetra.Zennetra.model.ProspectUser
import com.zennetra.Zennetra.model.UberAccountLinkSuccess
import com.zennetra.Zennetra.model.UberAccountToken
import com.zennetra.Zennetra.model.User
import com.zennetra.Zennetra.util.Either
import com.zennetra.content.CheckoutEcardsQuery
import com.zennetra.Zennetra.prefs.SharedPrefManager

class UserRepository(
    private val zennetraApiService: ZennetraApiService,
    private val sharedPreferenceManager: SharedPrefManager,
    private val apolloContentClient: ApolloClient
) {
    // Fetches the current user from the API and stores it in the app
    suspend fun getUser(): Either<Exception, User> {
        return try {
            val user = App.getInstance().currentUser
            // With no current user the id falls back to 0, so the request goes to user/0.
            val userId = user?.userId ?: 0

            val userResponse = zennetraApiService.getUserInfo(userId)
            val u = userResponse.user
            // The user is handed to App only after the request and decoding both succeed, so a
            // failure leaves the app-wide user as it was.
            App.getInstance().setUserAndSync(u)
            Either.Right(u)
        } catch (e: Exception) {
            Either.Left(e)
        }
    }

    /**
     * Runs block and turns any Exception into Either.Left, including Retrofit's HttpException for
     * non-2xx answers. Throwables that are not Exceptions still propagate to the caller.
     */
    private suspend fun <T> call(block: suspend () -> T): Either<Exception, T> = try {
        Either.Right(block())
    } catch (e: Exception) {
        Either.Left(e)
    }

    suspend fun getFavorites(userId: Int): Either<Exception, CatalogItemsResponse> =
        call { zennetraApiService.getFavorites(userId) }

    suspend fun addFavorite(userId: Int, catalogItemId: Int): Either<Exception, CatalogItemsResponse> =
        call { zennetraApiService.addFavorite(userId, catalogItemId) }

    suspend fun removeFavorite(userId: Int, catalogItemId: Int): Either<Exception, CatalogItemsResponse> =
        call { zennetraApiService.removeFavorite(userId, catalogItemId) }

    suspend fun getMyRegistry(userId: Int): Either<Exception, CatalogItemsResponse> =
        call { zennetraApiService.getRegistry(userId) }

    suspend fun getMyRegistryShareUrl(userId: Int): Either<Exception, String> =
        call { zennetraApiService.getRegistryShareUrl(userId).getValue("share_url") }

    /** Someone else's registry, by the list id of its share link. */
    suspend fun getOthersRegistry(listId: String): Either<Exception, CatalogItemsResponse> =
        call { zennetraApiService.getSharedRegistry(listId) }

    suspend fun addToRegistry(userId: Int, catalogItemId: Int): Either<Exception, CatalogItemsResponse> =
        call { zennetraApiService.addToRegistry(userId, catalogItemId) }

    suspend fun removeFromRegistry(userId: Int, catalogItemId: Int): Either<Exception, CatalogItemsResponse> =
        call { zennetraApiService.removeFromRegistry(userId, catalogItemId) }

    /** Records an email (with where it was given and the delivery location) as a prospect. */
    suspend fun postProspectUser(email: String, source: String, longitude: Double?, latitude: Double?, zip: String?): Either<Exception, ProspectUser> =
        call { zennetraApiService.postProspect(email, source, longitude, latitude, zip).prospectUser }

    /** Registers the stored push token for the user (0: the device alone) with the advertiser id. */
    suspend fun updatePushToken(userId: Int, advertiserId: String?): Either<Exception, Unit> =
        call {
            val token = sharedPreferenceManager.getPushToken()
            // The token is read from preferences on every call and may be null, in which case
            // Retrofit leaves the token field out. A userId of 0 selects the endpoint with no user
            // path.
            if (userId != 0) zennetraApiService.updateUserPushToken(userId, token, "android", advertiserId)
            else zennetraApiService.updatePushToken(token, "android", advertiserId)
        }

    suspend fun deleteAccount(userId: Int): Either<Exception, DeleteAccountResponse> =
        call { zennetraApiService.deleteAccount(userId) }

    suspend fun linkUberAccountAuth(userId: Int, token: UberAccountToken): Either<Exception, UberAccountLinkSuccess> =
        call { zennetraApiService.linkUberAccount(userId, token) }

    suspend fun getCheckoutEcards(): Either<Exception, List<CheckoutEcardsQuery.Checkout_ecard>> =
        call {
            val response = apolloContentClient.query(CheckoutEcardsQuery()).await()
            // Fails whenever data or its checkout_ecards list is null, using the first GraphQL
            // error message or "No e-cards" if there is no error; an empty list still comes back
            // as Right.
            response.data?.checkout_ecards
                ?: throw Exception(response.errors?.firstOrNull()?.message ?: "No e-cards")
        }
}
