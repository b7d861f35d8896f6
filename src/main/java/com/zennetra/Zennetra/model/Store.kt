/*
 * Holds one store as Gson parses it from the JSON keys named in the SerializedName annotations,
 * and carries it between Android components as a Parcelable. Instances come from Gson, from the
 * two secondary constructors, or from CREATOR, which rebuilds a store from a parcel written by
 * writeToParcel. Those two methods share one field order and must change together. storeId decides
 * which of the two id fields identifies the store, and the companion's comparators sort lists of
 * stores by name, distance or rating.
 */
package com.zennetra.Zennetra.model

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import com.zennetra.Zennetra.util.OrderTools
import com.google.android.gms.maps.model.LatLng
import com.google.gson.annotations.SerializedName
import java.util.Comparator

/**
 * Every constructor parameter has a default, which gives the no-argument constructor the secondary
 * constructors delegate to; id and store_id start at -1, which storeId treats as not set.
 */
data class Store(
    @SerializedName("inventory_type")
    var inventory_type: String? = null,

    @SerializedName("id")
    var id: Int? = -1,

    @SerializedName("store_id")
    var store_id: Int? = -1,

    @SerializedName("name")
    var name: String? = null,

    @SerializedName("internal_name")
    var internalName: String? = null,

    @SerializedName("latitude")
    var latitude: Double = 0.0,

    @SerializedName("longitude")
    var longitude: Double = 0.0,

    @SerializedName("phone")
    var phone: String? = null,

    @SerializedName("time_zone")
    var timeZone: String? = null,

    @SerializedName("address")
    var address: String? = null,

    @SerializedName("city")
    var city: String? = null,

    @SerializedName("state")
    var state: String? = null,

    @SerializedName("zip")
    var zip: String? = null,

    @SerializedName("tax")
    var tax: Double = 0.0,

    @SerializedName("store_minimum")
    var storeMinimum: Double = 0.0,

    @SerializedName("store_maximum")
    var storeMaximum: Double = 0.0,

    @SerializedName("delivery_fee")
    var deliveryFee: Double = 0.0,

    @SerializedName("store_hours")
    var storeHours: List<StoreHours>? = listOf(),

    @SerializedName("delivery_type")
    var deliveryType: Int = 0,

    @SerializedName("store_type")
    var storeType: Int = 0,

    @SerializedName("formatted_store_type")
    var formattedStoreType: String? = null,

    @SerializedName("deliverable")
    var deliverable: Boolean = false,

    @SerializedName("market")
    var market: String? = null,

    @SerializedName("service_alert")
    var serviceAlert: ServiceAlert? = null,

    @SerializedName("hide_tips")
    var hideTips: Boolean = false,

    @SerializedName("distance")
    var distance: StoreDistance? = null,

    @SerializedName("can_deliver")
    var canDeliver: Boolean = false,

    @SerializedName("can_ship")
    var canShip: Boolean = false,

    @SerializedName("market_id")
    var marketId: Int = 0,

    @SerializedName("item_count")
    var itemCount: Int = 0,

    @SerializedName("total_score")
    var totalScore: Double = 0.0,

    @SerializedName("delivery_type_info")
    var deliveryTypeInfo: DeliveryTypeInfo? = null,

    @SerializedName("allows_gifting")
    var allowsGifting: Boolean = false,

    @SerializedName("localized_store_closing_time")
    var localizedStoreClosingTime: String? = null

) : Parcelable {

    // Builds a store known only by name; with id at -1 and store_id left at its -1 default,
    // storeId returns -1 for it.
    constructor(name: String) : this() {
        this.name = name
        this.id = -1
    }

    // Builds a store from a facet option, taking the label as name and parsing the option value as
    // the id.
    constructor(storeFacetOption: Facet.Option) : this() {
        this.name = storeFacetOption.label;

        try {
            // A null value is parsed as "0", so id becomes 0; a value such as "42" gives id 42,
            // while a non-numeric one such as "abc" throws NumberFormatException, is logged under
            // TAG, and also leaves id at 0.
            this.id = Integer.parseInt(storeFacetOption.value ?: "0")
        } catch (nfe: NumberFormatException) {
            Log.e(TAG, nfe.toString())
            this.id = 0
        }

    }

    // Pairs the stored coordinates for map use; a store whose JSON lacked them yields 0.0, 0.0.
    fun getCoords(): LatLng {
        return LatLng(latitude, longitude)
    }

    fun getDeliveryFeeAsString(): String? {

        // Reads the fee from the nested delivery type info rather than from the deliveryFee field,
        // so the two values can differ.
        val df: Double? = deliveryTypeInfo?.delivery?.deliveryFeeRaw
        // Returns null when deliveryTypeInfo, its delivery or the raw fee is missing, an empty
        // string for a fee of exactly 0.0, and otherwise the price text built by OrderTools.
        return if (df != null) {
            if (df == 0.0)
                ""
            else
                OrderTools.formatDoubleToPrice(df)
        } else null
    }

    /**
     * Returns store id
     *
     * @return store id
     */
    val storeId: Int get() {
        // Prefers id and falls back to store_id, treating both null and -1 as absent; for example
        // id = -1 with store_id = 7 gives 7, while id = 0 gives 0 because only -1 and null are
        // skipped.
        return when {
            id != null && id != -1 -> id!!
            store_id != null && store_id != -1 -> store_id!!
            else -> -1
        }
    }

    // Zero declares that the parcel carries no file descriptors.
    override fun describeContents(): Int {
        return 0
    }

    // Writes every field in the exact order createFromParcel reads them, so adding, removing or
    // reordering a field on one side only shifts every later read. Each nullable id or object is
    // preceded by an int flag, 0 for null and 1 for present, and booleans travel as 1 or 0 ints.
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(inventory_type)
        if (id == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(id!!)
        }
        if (store_id == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(store_id!!)
        }
        out.writeString(name)
        out.writeString(internalName)
        out.writeDouble(latitude)
        out.writeDouble(longitude)
        out.writeString(phone)
        out.writeString(timeZone)
        out.writeString(address)
        out.writeString(city)
        out.writeString(state)
        out.writeString(zip)
        out.writeDouble(tax)
        out.writeDouble(storeMinimum)
        out.writeDouble(storeMaximum)
        out.writeDouble(deliveryFee)
        if (storeHours == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            // The list size follows the presence flag so the reader knows how many StoreHours
            // entries to rebuild; an empty list writes flag 1, size 0 and no items.
            out.writeInt(storeHours!!.size)
            for (item in this.storeHours!!) {
                item.writeToParcel(out, flags)
            }
        }
        out.writeInt(deliveryType)
        out.writeInt(storeType)
        out.writeString(formattedStoreType)
        out.writeInt(if (deliverable) 1 else 0)
        out.writeString(market)
        if (serviceAlert == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            serviceAlert!!.writeToParcel(out, flags)
        }
        out.writeInt(if (hideTips) 1 else 0)
        if (distance == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            distance!!.writeToParcel(out, flags)
        }
        out.writeInt(if (canDeliver) 1 else 0)
        out.writeInt(if (canShip) 1 else 0)
        out.writeInt(marketId)
        out.writeInt(itemCount)
        out.writeDouble(totalScore)
        if (deliveryTypeInfo == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            deliveryTypeInfo!!.writeToParcel(out, flags)
        }
        out.writeInt(if (allowsGifting) 1 else 0)
        out.writeString(localizedStoreClosingTime)
    }

    companion object {

        /**
         * Log tag used by the facet constructor when the option value fails to parse.
         */
        val TAG = Store::class.java.name
        /**
         * The static CREATOR field, exposed through JvmField, is what the Parcelable framework
         * looks up to rebuild Store instances.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<Store> {
            override fun createFromParcel(`in`: Parcel): Store {
                var _inventory_type: String?
                var _id: Int?
                var _store_id: Int?

                var _name: String?
                var _internalName: String?
                var _latitude: Double
                var _longitude: Double
                var _phone: String?
                var _timeZone: String?
                var _address: String?
                var _city: String?
                var _state: String?
                var _zip: String?
                var _tax: Double
                var _storeMinimum: Double
                var _storeMaximum: Double
                var _deliveryFee: Double
                var _storeHours: ArrayList<StoreHours>?
                var _deliveryType: Int
                var _storeType: Int
                var _formattedStoreType: String?
                var _deliverable: Boolean
                var _market: String?
                var _serviceAlert: ServiceAlert?
                var _hideTips: Boolean
                var _distance: StoreDistance?
                var _canDeliver: Boolean
                var _canShip: Boolean
                var _marketId: Int
                var _itemCount: Int
                var _totalScore: Double
                var _deliveryTypeInfo: DeliveryTypeInfo?
                var _allowsGifting: Boolean
                var _localizedStoreClosingTime: String?

                _inventory_type = `in`.readString()
                // A 0 flag read here restores null; any other value means the next int is the id
                // itself.
                if (`in`.readInt() == 0) {
                    _id = null
                } else {
                    _id = `in`.readInt()
                }
                if (`in`.readInt() == 0) {
                    _store_id = null
                } else {
                    _store_id = `in`.readInt()
                }
                _name = `in`.readString()
                _internalName = `in`.readString()
                _latitude = `in`.readDouble()
                _longitude = `in`.readDouble()
                _phone = `in`.readString()
                _timeZone = `in`.readString()
                _address = `in`.readString()
                _city = `in`.readString()
                _state = `in`.readString()
                _zip = `in`.readString()
                _tax = `in`.readDouble()
                _storeMinimum = `in`.readDouble()
                _storeMaximum = `in`.readDouble()
                _deliveryFee = `in`.readDouble()
                // Mirrors the writer: a flag, then a length, then that many StoreHours records
                // read in sequence with StoreHours' own CREATOR. Each nested parcelable must
                // consume exactly what its writeToParcel wrote, or the fields after it are read
                // from the wrong place.
                if (`in`.readInt() == 0) {
                    _storeHours = null
                } else {
                    val _storeHoursLength = `in`.readInt()
                    _storeHours = ArrayList<StoreHours>(_storeHoursLength)
                    for (i in 0 until _storeHoursLength) {
                        val _storeHoursItem: StoreHours? = StoreHours.CREATOR.createFromParcel(`in`)
                        _storeHours!!.add(_storeHoursItem!!)
                    }
                }
                _deliveryType = `in`.readInt()
                _storeType = `in`.readInt()
                _formattedStoreType = `in`.readString()
                // Any nonzero int reads back as true, matching the 1 written for true.
                _deliverable = `in`.readInt() != 0
                _market = `in`.readString()
                if (`in`.readInt() == 0) {
                    _serviceAlert = null
                } else {
                    _serviceAlert = ServiceAlert.CREATOR.createFromParcel(`in`)
                }
                _hideTips = `in`.readInt() != 0
                if (`in`.readInt() == 0) {
                    _distance = null
                } else {
                    _distance = StoreDistance.CREATOR.createFromParcel(`in`)
                }
                _canDeliver = `in`.readInt() != 0
                _canShip = `in`.readInt() != 0
                _marketId = `in`.readInt()
                _itemCount = `in`.readInt()
                _totalScore = `in`.readDouble()
                if (`in`.readInt() == 0) {
                    _deliveryTypeInfo = null
                } else {
                    _deliveryTypeInfo = DeliveryTypeInfo.CREATOR.createFromParcel(`in`)
                }
                _allowsGifting = `in`.readInt() != 0
                _localizedStoreClosingTime = `in`.readString()
                // Arguments are positional and follow the primary constructor's parameter order,
                // so a new field must be inserted at the same position here as in the constructor.
                return Store(
                    _inventory_type,
                    _id,
                    _store_id,
                    _name,
                    _internalName,
                    _latitude,
                    _longitude,
                    _phone,
                    _timeZone,
                    _address,
                    _city,
                    _state,
                    _zip,
                    _tax,
                    _storeMinimum,
                    _storeMaximum,
                    _deliveryFee,
                    _storeHours,
                    _deliveryType,
                    _storeType,
                    _formattedStoreType,
                    _deliverable,
                    _market,
                    _serviceAlert,
                    _hideTips,
                    _distance,
                    _canDeliver,
                    _canShip,
                    _marketId,
                    _itemCount,
                    _totalScore,
                    _deliveryTypeInfo,
                    _allowsGifting,
                    _localizedStoreClosingTime
                )
            }

            // Returns an array of nulls of the requested size for the framework to fill.
            override fun newArray(size: Int): Array<Store?> {
                return arrayOfNulls(size)
            }
        }


        /**
         * Orders stores by String.compareTo on name, which is case-sensitive, so "Zed" sorts
         * before "apple"; both stores must have a non-null name or the !! throws.
         */
        @JvmField
        var StoreNameComparator: Comparator<Store> = Comparator { lhs, rhs -> lhs.name!!.compareTo(rhs.name!!) }

        /**
         * Sorts nearest first by distance.value; every store in the list needs a non-null
         * distance.
         */
        @JvmField
        var StoreDistanceComparator: Comparator<Store> = Comparator { lhs, rhs ->
            java.lang.Double.compare(lhs.distance!!.value, rhs.distance!!.value)
        }

        /**
         * The arguments are swapped relative to the other comparators, giving descending order: a
         * store scored 4.5 comes before one scored 3.0.
         */
        @JvmField
        var StoreRatingComparator = Comparator<Store> { lhs: Store, rhs: Store ->
            java.lang.Double.compare(rhs.totalScore, lhs.totalScore)
        }
    }
}
