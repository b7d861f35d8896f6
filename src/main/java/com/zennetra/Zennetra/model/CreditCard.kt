/*
 * Represents a Gson-mapped saved card that can travel through a Parcel and can split its
 * expiration date into separate month and year strings. A Parcel carries values without names, so
 * writeToParcel and CREATOR must keep the same field order. The companion also holds lowercase
 * card-type name constants.
 */
package com.zennetra.Zennetra.model

import android.os.Parcel
import android.os.Parcelable
import android.text.format.DateFormat
import com.google.gson.annotations.SerializedName
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

data class CreditCard constructor(@SerializedName("saved_credit_card_id") var savedCreditCardId: Int = 0,
    @SerializedName("card_type") var cardType: String? = null,
    @SerializedName("cardholder_name") var cardholderName: String? = null,
    @SerializedName("number") var number: String? = null,
    @SerializedName("expiration_date") var expirationDate: String? = null,
    @SerializedName("cvv") var cvv: String? = null,
    @SerializedName("billing_zip") var billingZip: String? = null,
    @SerializedName("last_4_digits") var lastFourDigits: String? = null,
    @SerializedName("is_default") var isDefault: Boolean = false) : Parcelable {

    /**
     * Writes the fields in constructor order. isDefault is encoded as 1 or 0, and createFromParcel
     * treats any non-zero value as true.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(savedCreditCardId)
        out.writeString(cardType)
        out.writeString(cardholderName)
        out.writeString(number)
        out.writeString(expirationDate)
        out.writeString(cvv)
        out.writeString(billingZip)
        out.writeString(lastFourDigits)
        out.writeInt(if (isDefault) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Parses expirationDate as year-month-day and reformats it to a two-digit month, so month 7
     * gives "07". An unparsable string prints a stack trace and returns an empty string.
     */
    fun getMonth() : String {
        try {
            return DateFormat.format("MM", SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(expirationDate)) as String
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * Uses the same parsing as getMonth but keeps only the last two year digits, so a year ending
     * in 31 gives "31". A parse failure also returns an empty string.
     */
    fun getYear() : String {
        try {
            return DateFormat.format("yy", SimpleDateFormat("yyyy-MM-dd").parse(expirationDate)) as String
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return ""
    }

    companion object {

        @JvmField val CREATOR: Parcelable.Creator<CreditCard> = object : Parcelable.Creator<CreditCard> {
            override fun createFromParcel(parcel: Parcel): CreditCard {
                // Arguments are read in exactly the order writeToParcel wrote them. One read out
                // of place would shift every later field.
                return CreditCard(parcel.readInt(), parcel.readString(),
                        parcel.readString(), parcel.readString(),
                        parcel.readString(), parcel.readString(),
                        parcel.readString(), parcel.readString(),
                        parcel.readInt() != 0)
            }

            override fun newArray(size: Int): Array<CreditCard?> = arrayOfNulls(size)
        }

        /**
         * Lowercase card-type names held as shared constants.
         */
        val VISA = "visa"
        val MASTERCARD = "mastercard"
        val AMEX = "american express"
        val DISCOVER = "discover"
    }
}
