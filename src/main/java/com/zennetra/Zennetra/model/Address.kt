/*
 * Models a delivery address that Gson fills from JSON by the serialized names and that moves
 * between Android components as a Parcelable. Computed properties join the raw parts into display
 * strings, map coordinates and completeness checks. minimumAgeRequirement() fills in a
 * country-based age when the server sends none. The nested LabelHandler interface holds the
 * Home/Work/custom label toggle rules and button styling; implementers supply only setLabelText.
 * writeToParcel and CREATOR must handle the fields in the same order.
 */
package com.zennetra.Zennetra.model

import android.app.Activity
import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import android.widget.Button
import androidx.core.content.ContextCompat
import com.zennetra.Zennetra.R
import com.zennetra.Zennetra.browse.FieldHolder
import com.zennetra.Zennetra.util.Tools
import com.zennetra.Zennetra.util.UITools
import com.google.android.gms.maps.model.LatLng
import com.google.gson.annotations.SerializedName

/**
 * The -1 ids and -1 minimumAgeRequirement mean "not set". Coordinates default to 0.0, which
 * hasValidLatLng treats as missing.
 */
data class Address(
    @SerializedName("address_id") var addressId: Int = -1,
    @SerializedName("user_id") var userId: Int = -1,
    @SerializedName("first_name") var firstName: String? = "",
    @SerializedName("last_name") var lastName: String? = "",
    @SerializedName("address1") var address1: String? = "",
    @SerializedName("address2") var address2: String? = "",
    @SerializedName("city") var city: String? = "",
    @SerializedName("state") var state: String? = "",
    @SerializedName("zip") var zip: String? = "",
    @SerializedName("country_code") var countryCode: String? = "",
    @SerializedName("phone") var phone: String? = "",
    @SerializedName("notes") var notes: String? = "",

    @SerializedName("phone_formatted") var phoneFormatted: String? = "",
    @SerializedName("latitude") var latitude: Double = 0.toDouble(),
    @SerializedName("longitude") var longitude: Double = 0.toDouble(),

    // The address that is the default for delivery orders.
    @SerializedName("is_default_delivery") var isDefaultDelivery: Boolean = false,
    
    // The minimum valid age for the given address. The default is
    // age=21, except for Canada, age=18.
    @SerializedName("minimum_age_requirement") var minimumAgeRequirement: Int = -1,

    // Semantic text label used to identify the address.
    // Home, Work or a custom text.
    @SerializedName("label") var label: String? = ""
) : Parcelable {

    /**
     * Only the exact value "USA" is rewritten to "US". Any other code is returned unchanged, and
     * null becomes an empty string so callers always get a non-null value.
     */
    fun countryCode(): String {
        return if (countryCode == "USA") {
            "US"
        } else countryCode ?: ""
    }

    /**
     * Parts are joined with one space. If address2 is empty, the result ends with a trailing
     * space.
     */
    val address1and2: String
        get() = "$address1 $address2"

    val cityStateZip: String
        get() = "$city $state $zip"

    val coords: LatLng
        get() = LatLng(latitude, longitude)

    val firstAndLastName: String
        get() = "$firstName $lastName"

    /**
     * Returns an empty string when any required part is missing. address2 is added only when
     * Tools.notEmpty accepts it, so "1 Main", "", "Albany", "NY", "12207" gives "1 Main, Albany,
     * NY 12207".
     */
    val formattedFullAddress: String
        get() = if (isAddressNull) {
            ""
        } else if (!Tools.notEmpty(address2)) {
            "$address1, $city, $state $zip"
        } else {
            "$address1 $address2, $city, $state $zip"
        }

    /**
     * Each constant carries its two-letter state code in code.
     */
    enum class STATES private constructor(val code: String) {
        NEW_YORK("NY")
    }

    /**
     * True as soon as any one of address1, city, state or zip fails Tools.notEmpty; address2 is
     * not checked.
     */
    val isAddressNull: Boolean
        get() = !Tools.notEmpty(address1) || !Tools.notEmpty(city) || !Tools.notEmpty(state) || !Tools.notEmpty(zip)

    // Remove state from zip
    val safeZip: String
        get() = zip?.replace("$state ", "") ?: ""

    /**
     * A server value other than -1 is returned as is, so 19 stays 19. Otherwise countryCode is
     * compared ignoring case: "ca" or "CANADA" gives 18, and "US" or null gives 21.
     */
    fun minimumAgeRequirement(): Int {
        if (minimumAgeRequirement == -1) {
            return if (countryCode.equals("CA", ignoreCase = true)
                || countryCode.equals("Canada", ignoreCase = true)
            ) {
                18
            } else {
                21
            }
        }
        return minimumAgeRequirement
    }

    /**
     * A coordinate of exactly 0.0 on either axis makes this false.
     */
    fun hasValidLatLng(): Boolean {
        return latitude != 0.0 && longitude != 0.0
    }

    /**
     * CUSTOM has null text, so a null stored label also resolves to CUSTOM in clickLabel's lookup.
     */
    enum class LabelType(val text: String?) {
        HOME("Home"),
        WORK("Work"),
        CUSTOM(null),
        NOTHING("");
    }

    interface LabelHandler {
        /**
         * The current label is matched against each type's text, and anything unmatched counts as
         * CUSTOM. Tapping the type that is already active clears the label to NOTHING's text.
         * Tapping a different type, or tapping from nothing, switches to it; for example, "Home"
         * followed by a WORK tap gives "Work". Switching to CUSTOM passes null, which updateView
         * then shows as an empty custom form.
         */
        fun clickLabel(label: String?, newLabel: LabelType) {
            val labelType = LabelType.values().find { it.text == label } ?: LabelType.CUSTOM

            when (newLabel) {
                LabelType.HOME -> when (labelType) {
                    LabelType.NOTHING -> setLabelText(LabelType.HOME.text)
                    LabelType.HOME -> setLabelText(LabelType.NOTHING.text)
                    LabelType.WORK,
                    LabelType.CUSTOM -> setLabelText(newLabel.text)
                }
                LabelType.WORK -> when (labelType) {
                    LabelType.NOTHING -> setLabelText(LabelType.WORK.text)
                    LabelType.WORK -> setLabelText(LabelType.NOTHING.text)
                    LabelType.HOME,
                    LabelType.CUSTOM -> setLabelText(newLabel.text)
                }
                LabelType.NOTHING -> {}
                LabelType.CUSTOM -> when (labelType) {
                    LabelType.NOTHING -> setLabelText(LabelType.CUSTOM.text)
                    LabelType.CUSTOM -> setLabelText(LabelType.NOTHING.text)
                    LabelType.HOME,
                    LabelType.WORK -> setLabelText(newLabel.text)
                }
            }
        }

        /**
         * Selected buttons get the selected border with white text; all others get the plain
         * border with onyx text.
         */
        fun setLabelStyle(context: Context, button: Button, selected: Boolean) {
            if (selected) {
                button.background = ContextCompat.getDrawable(context, R.drawable.address_label_border_selected)
                button.setTextColor(ContextCompat.getColor(context, R.color.white))
            } else {
                button.background = ContextCompat.getDrawable(context, R.drawable.address_label_border)
                button.setTextColor(ContextCompat.getColor(context, R.color.onyx))
            }
        }

        /**
         * This is the only member implementers must provide; every outcome of clickLabel is
         * delivered through this call.
         */
        fun setLabelText(text: String?)

        /**
         * Home and Work labels highlight their own button. NOTHING's text highlights none. Any
         * other label, null included, highlights the custom button, reveals the custom form,
         * focuses it and opens the keyboard. The text field is filled only for a non-null label,
         * so a null label leaves whatever the field already held.
         */
        fun updateView(context: Activity, holder: FieldHolder.LabelsHolder, label: String?) {
            if (label == LabelType.HOME.text) {
                setLabelStyle(context, holder.homeButton, true)
                setLabelStyle(context, holder.workButton, false)
                setLabelStyle(context, holder.customButton, false)
                holder.customForm.visibility = View.GONE
            } else if (label == LabelType.WORK.text) {
                setLabelStyle(context, holder.homeButton, false)
                setLabelStyle(context, holder.workButton, true)
                setLabelStyle(context, holder.customButton, false)
                holder.customForm.visibility = View.GONE
            } else if (label == LabelType.NOTHING.text) {
                setLabelStyle(context, holder.homeButton, false)
                setLabelStyle(context, holder.workButton, false)
                setLabelStyle(context, holder.customButton, false)
                holder.customForm.visibility = View.GONE
            } else {
                setLabelStyle(context, holder.homeButton, false)
                setLabelStyle(context, holder.workButton, false)
                setLabelStyle(context, holder.customButton, true)
                holder.customForm.visibility = View.VISIBLE
                holder.customText.requestFocus()
                UITools.showKeyboard(context, holder.customText)
                label?.let {
                    holder.customText.setText(it)
                }
            }
        }
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    override fun describeContents() = 0

    /**
     * Write order must match the constructor argument order read in CREATOR. The Boolean is stored
     * as 1 or 0 because Parcel has no plain boolean write used here.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(addressId)
        writeInt(userId)
        writeString(firstName)
        writeString(lastName)
        writeString(address1)
        writeString(address2)
        writeString(city)
        writeString(state)
        writeString(zip)
        writeString(countryCode)
        writeString(phone)
        writeString(notes)
        writeString(phoneFormatted)
        writeDouble(latitude)
        writeDouble(longitude)
        writeInt((if (isDefaultDelivery) 1 else 0))
        writeInt(minimumAgeRequirement)
        writeString(label)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Address> = object : Parcelable.Creator<Address> {
            // Values are passed positionally, so reordering either this list or writeToParcel
            // silently shifts data into the wrong fields. A nonzero int restores isDefaultDelivery
            // as true.
            override fun createFromParcel(source: Parcel): Address = Address(
                source.readInt(),
                source.readInt(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readDouble(),
                source.readDouble(),
                source.readInt() != 0,
                source.readInt(),
                source.readString()
            )
            // Required by Parcelable.Creator; it allocates an array of nulls of the requested
            // size.
            override fun newArray(size: Int): Array<Address?> = arrayOfNulls(size)
        }
    }
}
