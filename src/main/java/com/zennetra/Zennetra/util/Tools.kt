package com.zennetra.Zennetra.util

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.TypedValue
import android.widget.TextView
import com.google.android.gms.location.places.Place
import com.google.android.gms.maps.model.LatLng
import com.zennetra.Zennetra.BuildConfig
import com.zennetra.Zennetra.model.Address
import com.zennetra.Zennetra.model.SimpleCategory
import java.math.BigDecimal
import java.math.RoundingMode
import java.security.SecureRandom
import java.util.Locale

/**
 * General helpers used across the app: emptiness checks, delayed work on the main thread,
 * category paths, phone/digit helpers, version comparison and unit conversion.
 */
object Tools {

    private const val DEFAULT_DELAY_MS = 200L
    private const val ALPHA_NUMERIC = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
    private val random = SecureRandom()

    enum class FulfillmentType { DELIVERY, PICKUP }

    /** The same callouts as [com.zennetra.Zennetra.util.Callout], as older screens name them. */
    enum class Callout(val callout: com.zennetra.Zennetra.util.Callout) {
        BROWSE(com.zennetra.Zennetra.util.Callout.BROWSE),
        TOOLBAR(com.zennetra.Zennetra.util.Callout.TOOLBAR),
        BARCODE_SCANNER(com.zennetra.Zennetra.util.Callout.BARCODE_SCANNER),
        PDP_PRODUCT_REVIEWS(com.zennetra.Zennetra.util.Callout.PDP_PRODUCT_REVIEWS),
        PDP_MY_REGISTRY(com.zennetra.Zennetra.util.Callout.PDP_MY_REGISTRY),
        ACCOUNT_MY_REVIEWS(com.zennetra.Zennetra.util.Callout.ACCOUNT_MY_REVIEWS)
    }

    @JvmStatic
    fun notEmpty(s: CharSequence?): Boolean = !s.isNullOrEmpty()

    /** True when every string given is non-null and non-empty. */
    @JvmStatic
    fun notEmpty(vararg strings: String?): Boolean = strings.isNotEmpty() && strings.all { !it.isNullOrEmpty() }

    @JvmStatic
    fun notEmpty(c: Collection<*>?): Boolean = c != null && c.isNotEmpty()

    @JvmStatic
    fun notEmpty(m: Map<*, *>?): Boolean = m != null && m.isNotEmpty()

    @JvmStatic
    fun notEmpty(a: Array<*>?): Boolean = a != null && a.isNotEmpty()

    /** Runs [runnable] on the main thread after [delayMillis]. */
    @JvmStatic
    @JvmOverloads
    fun delayed(runnable: Runnable, delayMillis: Long = DEFAULT_DELAY_MS) {
        Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis)
    }

    /** The top-level category of a path: the lowest category id in it, 0 for an empty path. */
    @JvmStatic
    fun getTopCat(categoryPath: List<SimpleCategory?>?): Int =
        categoryPath?.filterNotNull()?.minOfOrNull { it.id } ?: 0

    /** Category names from top to bottom, joined with "/" (the analytics category format). */
    @JvmStatic
    fun getCategoryPathString(categoryPath: List<SimpleCategory?>?): String =
        categoryPath?.filterNotNull()?.joinToString("/") { it.name ?: "" } ?: ""

    /** Category ids from top to bottom, joined with "/". */
    @JvmStatic
    fun convertCategoryIdPathToString(categoryPath: List<SimpleCategory?>?): String =
        categoryPath?.filterNotNull()?.joinToString("/") { it.id.toString() } ?: ""

    @JvmStatic
    fun getUnFormattedPhoneString(field: TextView?): String = unformatPhoneString(field?.text?.toString())

    /** Keeps only the digits of a phone number. */
    @JvmStatic
    fun unformatPhoneString(phone: String?): String = phone?.filter { it.isDigit() } ?: ""

    @JvmStatic
    fun getStringOrNA(s: String?): String = if (s.isNullOrEmpty()) "NA" else s

    /** Debug log, written only in debug builds. */
    @JvmStatic
    fun dlog(tag: String?, message: String?) {
        if (BuildConfig.DEBUG) Log.d(tag, message ?: "null")
    }

    @JvmStatic
    fun isApiOrGreater(apiLevel: Int): Boolean = Build.VERSION.SDK_INT >= apiLevel

    @JvmStatic
    fun roundPrecision(value: Double, precision: Int): Double =
        BigDecimal.valueOf(value).setScale(precision, RoundingMode.HALF_UP).toDouble()

    @JvmStatic
    fun randomAlphaNumeric(count: Int): String =
        (1..count).map { ALPHA_NUMERIC[random.nextInt(ALPHA_NUMERIC.length)] }.joinToString("")

    /** CAD for Canada, USD otherwise. */
    @JvmStatic
    fun getCurrencyCode(countryCode: String?): String =
        if (getCountryCode(countryCode) == "CA") "CAD" else "USD"

    /** The two-letter country code for a country code or name ("CA", "CAN", "Canada" -> "CA"); US otherwise. */
    @JvmStatic
    fun getCountryCode(country: String?): String {
        val c = country?.trim()?.uppercase(Locale.US) ?: return "US"
        return if (c == "CA" || c == "CAN" || c == "CANADA") "CA" else "US"
    }

    @JvmStatic
    fun containsDigit(s: String?): Boolean = s?.any { it.isDigit() } ?: false

    @JvmStatic
    fun countDigits(s: String?): Int = s?.count { it.isDigit() } ?: 0

    @JvmStatic
    fun equals(a: Any?, b: Any?): Boolean = a == b

    /**
     * Compares dotted version strings part by part as numbers ("4.9" < "4.10"); missing parts
     * count as 0. Negative when [v1] is older than [v2], 0 when equal, positive when newer.
     */
    @JvmStatic
    fun compareVersion(v1: String, v2: String): Int {
        val a = v1.split(".")
        val b = v2.split(".")
        for (i in 0 until maxOf(a.size, b.size)) {
            val x = a.getOrNull(i)?.trim()?.toIntOrNull() ?: 0
            val y = b.getOrNull(i)?.trim()?.toIntOrNull() ?: 0
            if (x != y) return x.compareTo(y)
        }
        return 0
    }

    @JvmStatic
    fun convertDpToPixels(dp: Float, context: Context): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics).toInt()

    /**
     * Splits a place's one-line address ("123 Main St, New York, NY 10001, USA") into
     * [street, city, state, zip, country code, latitude, longitude]; a part that cannot be read is "".
     */
    @JvmStatic
    fun getPlaceInfo(place: Place?): Array<String> {
        val parts = place?.address?.toString()?.split(",")?.map { it.trim() }?.filter { it.isNotEmpty() } ?: emptyList()
        val info = Array(7) { "" }
        if (parts.size >= 4) {
            info[0] = parts.subList(0, parts.size - 3).joinToString(", ")
            info[1] = parts[parts.size - 3]
            // "NY 10001" or "ON M5V 2T6": the state is the first word, the zip the rest.
            val stateZip = parts[parts.size - 2]
            info[2] = stateZip.substringBefore(' ')
            info[3] = stateZip.substringAfter(' ', "")
            info[4] = getCountryCode(parts.last())
        }
        place?.latLng?.let {
            info[5] = it.latitude.toString()
            info[6] = it.longitude.toString()
        }
        return info
    }

    /** An address from the parts [getPlaceInfo] reads. */
    @JvmStatic
    fun buildAddress(placeInfo: Array<String>): Address {
        val address = Address()
        address.address1 = placeInfo.getOrElse(0) { "" }
        address.city = placeInfo.getOrElse(1) { "" }
        address.state = placeInfo.getOrElse(2) { "" }
        address.zip = placeInfo.getOrElse(3) { "" }
        address.countryCode = placeInfo.getOrElse(4) { "" }
        address.latitude = placeInfo.getOrNull(5)?.toDoubleOrNull() ?: 0.0
        address.longitude = placeInfo.getOrNull(6)?.toDoubleOrNull() ?: 0.0
        return address
    }

    /** A place standing for one of our addresses, so it can be checked like an autocomplete result. */
    @JvmStatic
    fun addressToPlace(address: Address): Place = object : Place {
        override fun getId(): String = address.addressId.toString()
        override fun getName(): CharSequence = address.address1.orEmpty()
        override fun getAddress(): CharSequence =
            "${address.address1.orEmpty()}, ${address.city.orEmpty()}, ${address.state.orEmpty()} ${address.zip.orEmpty()}, ${getCountryCode(address.countryCode)}"
        override fun getLatLng(): LatLng = LatLng(address.latitude, address.longitude)
        override fun freeze(): Place = this
    }
}
