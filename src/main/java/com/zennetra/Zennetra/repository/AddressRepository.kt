/*
 * Wraps the address calls of ZennetraApiService and turns each outcome into an Either: a thrown
 * exception becomes Left, and a usable reply becomes Right. Each Either method has two try blocks.
 * The first catches request failures and returns early. The second reads the reply's single
 * `address` or its `addresses` list and updates the address cache kept on App.
 * getMatchingAddresses is the one Either method that reads without touching that cache. The Async
 * variants unwrap the Either and rethrow the Left error, for callers that prefer exceptions.
 */
package com.zennetra.Zennetra.repository

import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.model.Address
import com.zennetra.Zennetra.repository.api.ZennetraApiService
import com.zennetra.Zennetra.util.Either

class AddressRepository(private val zennetraApiService: ZennetraApiService) {

    /**
     * Null text fields go out as empty strings, so the request never carries nulls. Latitude,
     * longitude and isDefaultDelivery are passed unchanged. The cache gains the address from the
     * server's reply, not the argument.
     */
    suspend fun createNewAddress(userId: Int, newAddress: Address): Either<Exception, Address> {
        val addressResponse = try {
            zennetraApiService.newAddress(
                    userId = userId,
                    lat = newAddress.latitude,
                    lng = newAddress.longitude,
                    firstname = newAddress.firstName ?: "",
                    lastname = newAddress.lastName ?: "",
                    address1 = newAddress.address1 ?: "",
                    address2 = newAddress.address2 ?: "",
                    city = newAddress.city ?: "",
                    state = newAddress.state ?: "",
                    zip = newAddress.zip ?: "",
                    country = newAddress.countryCode ?: "",
                    phone = newAddress.phone ?: "",
                    notes = newAddress.notes ?: "",
                    label = newAddress.label ?: "",
                    isDefaultDelivery = newAddress.isDefaultDelivery
            )
        } catch (e: Exception) {
            return Either.Left(e)
        }

        return try {
            // A reply without a single address becomes a message-less Exception. The caller then
            // gets Left, and App is left unchanged.
            val address = addressResponse.address ?: throw Exception()
            App.getInstance().addAddress(address)

            Either.Right(address)
        } catch (e: Exception) {
            Either.Left(e)
        }
    }

    suspend fun deleteAddress(userId: Int, addressIdToDelete: Int): Either<Exception, List<Address>> {
        val addressesResponse = try {
            // The local copy is removed only after the request succeeds, so a failed request
            // leaves it in place.
            val response = zennetraApiService.deleteAddress(userId, addressIdToDelete)
            App.getInstance().removeAddress(addressIdToDelete)
            response
        } catch (e: Exception) {
            return Either.Left(e)
        }

        return try {
            // The server's list after deletion replaces the whole cache. A missing list becomes
            // empty and clears it. App receives a fresh ArrayList copy rather than the reply's own
            // list.
            val addresses = addressesResponse.addresses ?: emptyList()
            App.getInstance().setAddresses(ArrayList(addresses))
            Either.Right(addresses)
        } catch (e: Exception) {
            Either.Left(e)
        }
    }

    /**
     * A missing `addresses` field counts as success with an empty list. It still replaces the
     * cached list, emptying it.
     */
    suspend fun getAllAddresses(userId: Int): Either<Exception, List<Address>> {
        val addressesResponse = try {
            zennetraApiService.getAllAddresses(userId)
        } catch (e: Exception) {
            return Either.Left(e)
        }

        return try {
            val listOfAddress = addressesResponse.addresses ?: emptyList()
            App.getInstance().setAddresses(ArrayList(listOfAddress))

            Either.Right(listOfAddress)
        } catch (e: Exception) {
            Either.Left(e)
        }
    }

    /**
     * A successful list is rewrapped in AddressesResponse, with `address` left null. A failure
     * surfaces as the original exception instead of a Left.
     */
    suspend fun getAllAddressesAsync(userId: Int): AddressesResponse {
        return when (val addressesEither = getAllAddresses(userId)) {
            is Either.Right -> AddressesResponse(addressesEither.value)
            is Either.Left -> throw  addressesEither.error
        }
    }

    /**
     * The coordinates are passed to the server as given. The reply is returned without being
     * stored in App.
     */
    suspend fun getMatchingAddresses(userId: Int, latitude: Double, longitude: Double): Either<Exception, List<Address>> {
        val addressesResponse = try {
            zennetraApiService.getMatchingAddresses(userId, latitude, longitude)
        } catch (e: Exception) {
            return Either.Left(e)
        }

        return try {
            val addresses = addressesResponse.addresses ?: emptyList()
            Either.Right(addresses)
        } catch (e: Exception) {
            Either.Left(e)
        }
    }

    /**
     * Unlike createNewAddress, this sends addressId and no coordinates. It uses the same
     * empty-string defaults for null text fields.
     */
    suspend fun updateExistingAddress(userId: Int, updatedAddress: Address): Either<Exception, Address> {
        val addressResponse = try {
            zennetraApiService.updateAddress(
                    userId = userId,
                    addressId = updatedAddress.addressId,
                    firstName = updatedAddress.firstName ?: "",
                    lastName = updatedAddress.lastName ?: "",
                    address1 = updatedAddress.address1 ?: "",
                    address2 = updatedAddress.address2 ?: "",
                    city = updatedAddress.city ?: "",
                    state = updatedAddress.state ?: "",
                    zip = updatedAddress.zip ?: "",
                    countryCode = updatedAddress.countryCode ?: "",
                    phone = updatedAddress.phone ?: "",
                    notes = updatedAddress.notes ?: "",
                    label = updatedAddress.label ?: "",
                    isDefaultDelivery = updatedAddress.isDefaultDelivery
            )
        } catch (e: Exception) {
            return Either.Left(e)
        }

        return try {
            // A reply without `address` is treated as a failure, as in createNewAddress, so
            // App.updateAddress runs only with an address the server returned.
            val address = addressResponse.address ?: throw Exception()
            App.getInstance().updateAddress(address)

            Either.Right(address)
        } catch (e: Exception) {
            Either.Left(e)
        }
    }

    /**
     * Returns the updated address directly, or rethrows the exception that updateExistingAddress
     * wrapped in Left.
     */
    suspend fun updateExistingAddressAsync(userId: Int, updatedAddress: Address): Address {
        return when (val addressEither = updateExistingAddress(userId, updatedAddress)) {
            is Either.Right -> addressEither.value
            is Either.Left -> throw addressEither.error
        }
    }
}
