/*
 * Turns a Google Places address autocomplete pick into the app's Address model.
 * startPlaceAutocomplete initializes the Places SDK if needed and launches the full-screen
 * autocomplete with request code 7 from an Activity or Fragment. The host must pass its
 * onActivityResult call through to onActivityResult here, which maps the result onto the
 * ClearableTextView.Interactions callbacks. placeToAddress builds the Address from the current
 * user, from the place's address components found by getPlaceField using the type lists in the
 * companion, and from the place's coordinates.
 */
package com.zennetra.Zennetra.util

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.R
import com.zennetra.Zennetra.model.Address
import com.google.android.gms.common.api.Status
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.AddressComponent
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.model.TypeFilter
import com.google.android.libraries.places.widget.Autocomplete
import com.google.android.libraries.places.widget.AutocompleteActivity
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode

class PlaceTools {
    companion object {
        private val TAG: String = PlaceTools::class.java.name
        private val STREET_NUMBER: Array<String> = arrayOf("street_number")
        private val ROUTE: Array<String> = arrayOf("route")
        private val PREMISE: Array<String> = arrayOf("premise")
        /**
         * Order matters because getPlaceField tries these types in sequence and keeps the first
         * hit, so a locality beats any sublocality or neighborhood.
         */
        private val CITY: Array<String> = arrayOf("locality", "sublocality", "neighborhood", "sublocality_level_1", "sublocality_level_2", "sublocality_level_3", "sublocality_level_4", "sublocality_level_5", "administrative_area_level_3")
        private val STATE: Array<String> = arrayOf("administrative_area_level_1")
        private val COUNTRY: Array<String> = arrayOf("country")
        private val POSTAL: Array<String> = arrayOf("postal_code")
        /**
         * Only address components and coordinates are requested, and these are all that
         * placeToAddress reads from a place.
         */
        val PLACE_FIELDS: List<Place.Field> = listOf(Place.Field.ADDRESS_COMPONENTS, Place.Field.LAT_LNG)

        @JvmStatic
        fun getPlaceField(place: Place, types: Array<String> = arrayOf(), short: Boolean = false): String {
            var field = ""

            val addressComponentList: List<AddressComponent>? = place.addressComponents?.asList()

            var addressComponent: AddressComponent? = null
            if (addressComponentList != null) {
                for (type in types) {
                    // After a match is found, the remaining types are still looped over but no
                    // further searches run.
                    if (addressComponent == null) {
                        addressComponent = addressComponentList.firstOrNull { it.types.contains(type) }
                    }
                }
            }

            if (addressComponent != null) {
                field = if (short) {
                    addressComponent.shortName
                } else {
                    addressComponent.name
                } ?: ""
            }

            return field
        }

        @JvmStatic
        fun init() {
            // Initializing only once keeps repeated launches from re-initializing the SDK with the
            // key from resources.
            if (!Places.isInitialized()) {
                Places.initialize(App.instance.applicationContext, App.instance.getStringById(R.string.places_api_key))
            }
        }

        @JvmStatic
        fun onActivityResult(interactions: ClearableTextView.Interactions, requestCode: Int, resultCode: Int, data: Intent?) {
            // 7 is the request code used by startPlaceAutocomplete
            if (requestCode == 7) {
                when (resultCode) {
                    Activity.RESULT_OK -> if (data != null) {
                        var address: Address? = null
                        // A failure while reading the place is only logged, and onPlaceOk is then
                        // called with a null address, so the callback must handle null.
                        try {
                            val place = Autocomplete.getPlaceFromIntent(data)
                            address = placeToAddress(place)
                        } catch (e: Exception) {
                            Tools.dlog(TAG, e.toString())
                        }
                        interactions.onPlaceOk(address)
                    }
                    Activity.RESULT_CANCELED -> interactions.onPlaceCancel()
                    // The error Status is logged and then passed to the callback. As with
                    // RESULT_OK, a null data intent produces no callback here.
                    AutocompleteActivity.RESULT_ERROR -> if (data != null) {
                        val status: Status = Autocomplete.getStatusFromIntent(data)
                        Tools.dlog(TAG, status.statusMessage)
                        interactions.onPlaceError(status)
                    }
                }
            }
        }

        @JvmStatic
        fun placeToAddress(place: Place): Address {
            var streetAddress: String = getPlaceField(place, STREET_NUMBER)
            val route: String = getPlaceField(place, ROUTE)
            val premise: String = getPlaceField(place, PREMISE)

            // Builds the street line: number and route together give "12 Main St"; a number with
            // no route gives "12"; with no number the premise is used; a route with no number and
            // no premise gives an empty line.
            streetAddress = if (streetAddress.isNotEmpty() && route.isNotEmpty()) {
                "$streetAddress $route"
            } else if (streetAddress.isNotEmpty()) {
                streetAddress
            } else if (premise.isNotEmpty()) {
                premise
            } else {
                ""
            }

            val address = Address()

            // With no signed-in user, the userId is -1 and both names are null.
            address.userId = App.instance.currentUser?.userId ?: -1
            address.firstName = App.instance.currentUser?.firstName
            address.lastName = App.instance.currentUser?.lastName

            address.address1 = streetAddress
            address.city = getPlaceField(place, CITY)
            // State and country use the short form, such as an abbreviation or a country code,
            // while city and postal code use the full name.
            address.state = getPlaceField(place, STATE, true)
            address.zip = getPlaceField(place, POSTAL)
            address.countryCode = getPlaceField(place, COUNTRY, true)

            // A place without coordinates gets 0.0 for both latitude and longitude.
            address.latitude = place.latLng?.latitude ?: 0.0
            address.longitude = place.latLng?.longitude ?: 0.0

            return address
        }

        @JvmStatic
        fun startPlaceAutocomplete(context: Any, activity: Activity, initialQuery: String? = null) {
            init()

            val intent = Autocomplete.IntentBuilder(AutocompleteActivityMode.FULLSCREEN, PLACE_FIELDS)
                    .setInitialQuery(initialQuery)
                    .setTypeFilter(TypeFilter.ADDRESS)
                    .build(activity)

            // The result goes to whichever Activity or Fragment started the request. A context of
            // any other type launches nothing.
            when (context) {
                is Activity -> context.startActivityForResult(intent, 7)
                is Fragment -> context.startActivityForResult(intent, 7)
            }
        }
    }
}
