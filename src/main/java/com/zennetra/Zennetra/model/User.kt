/*
 * Holds a user's account data, deserialized from the JSON keys given in each SerializedName and
 * passed between Android components as a Parcelable. writeToParcel and the companion CREATOR must
 * agree on field order: writing walks the properties in declaration order, and reading rebuilds
 * the object by passing values to the constructor by position. Helper methods derive display
 * values from the raw fields, such as birthday parts reformatted from birthDate, a combined name
 * and a fallback substitution preference. Other helpers look up notification toggles in
 * pushNotifications, either directly or through PushTools.
 */
package com.zennetra.Zennetra.model

import android.os.Parcel
import android.os.Parcelable
import com.zennetra.Zennetra.util.PushTools
import com.zennetra.Zennetra.util.Tools
import com.google.gson.annotations.SerializedName
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Every property has a default, so Kotlin also generates a no-argument constructor; CREATOR relies
 * on this exact parameter order when it passes values by position.
 */
data class User(
    @SerializedName("user_id")
    var userId: Int = 0,

    @SerializedName("display_name")
    var displayName: String? = null,

    @SerializedName("first_name")
    var firstName: String? = null,

    @SerializedName("last_name")
    var lastName: String? = null,

    @SerializedName("birth_date")
    var birthDate: String? = null,

    @SerializedName("email")
    var email: String? = null,

    @SerializedName("remaining_rewards")
    var remainingRewards: Int = 0,

    @SerializedName("num_completed_orders")
    var numCompletedOrders: Int = 0,

    @SerializedName("default_delivery_address")
    var defaultDeliveryAddress: Address? = null,

    @SerializedName("default_saved_credit_card")
    var defaultSavedCreditCard: CreditCard? = null,

    @SerializedName("all_saved_addresses")
    var allSavedAddresses: ArrayList<Address>? = ArrayList(),

    @SerializedName("all_saved_credit_cards")
    var allSavedCreditCards: ArrayList<CreditCard>? = ArrayList(),

    @SerializedName("substitution_preference")
    var substitutionPreference: Int? = null,

    @SerializedName("push_notifications")
    var pushNotifications: ArrayList<PushNotification>? = ArrayList(),

    @SerializedName("is_corporate")
    var isCorporate: Boolean = false,

    @SerializedName("phone")
    var phone: String? = null,

    @SerializedName("homepage_alert_banner")
    val homepageAlertBanner: HomepageAlertBanner? = null,

    @SerializedName("is_uber_one_member")
    var isUberOneMember: Boolean = false,

    @SerializedName("is_uber_account_linked")
    var isUberAccountLinked: Boolean = false
) : Parcelable {

    enum class SocialType {
        FACEBOOK, NONE
    }

    // Parses birthDate with the yyyy-mm-dd pattern and reformats it with dd. A null birthDate is
    // parsed as an empty string, which throws ParseException, so the result is an empty string, as
    // it is for any unparseable value.
    fun getBirthdayDay(): String {
        var dateOfBirth = ""
        try {
            val pbirthDate =
                SimpleDateFormat("yyyy-mm-dd", Locale.getDefault()).parse(birthDate ?: "")
            dateOfBirth = SimpleDateFormat("dd", Locale.getDefault()).format(pbirthDate)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return dateOfBirth
    }

    // Follows the same parse as getBirthdayDay but formats with the mm pattern; it returns an
    // empty string on ParseException.
    fun getBirthdayMonth(): String {
        var dateOfBirth = ""
        try {
            val pbirthDate =
                SimpleDateFormat("yyyy-mm-dd", Locale.getDefault()).parse(birthDate ?: "")
            dateOfBirth = SimpleDateFormat("mm", Locale.getDefault()).format(pbirthDate)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return dateOfBirth
    }

    // Follows the same parse as getBirthdayDay but formats with yyyy; it returns an empty string
    // on ParseException.
    fun getBirthdayYear(): String {
        var dateOfBirth = ""
        try {
            val pbirthDate =
                SimpleDateFormat("yyyy-mm-dd", Locale.getDefault()).parse(birthDate ?: "")
            dateOfBirth = SimpleDateFormat("yyyy", Locale.getDefault()).format(pbirthDate)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return dateOfBirth
    }


    // The string template renders a null part as the text null, so firstName "Ana" with a null
    // lastName gives "Ana null".
    fun getFirstAndLastName(): String {
        return "$firstName $lastName"
    }

    // Reparses birthDate and formats all three parts with mm/dd/yyyy in one pass; it returns an
    // empty string when parsing fails.
    fun getFormattedBirthday(): String {
        var dateOfBirth = ""
        try {
            val pbirthDate =
                SimpleDateFormat("yyyy-mm-dd", Locale.getDefault()).parse(birthDate ?: "")
            dateOfBirth = SimpleDateFormat("mm/dd/yyyy", Locale.getDefault()).format(pbirthDate)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return dateOfBirth
    }

    fun getHomepageAlertBannerIfValid() : HomepageAlertBanner? {
        // The banner is returned only when text is non-null and non-empty and both buttonText and
        // url are non-empty; if any part is missing, the result is null. Because
        // homepageAlertBanner is a val, the compiler smart-casts it after the null check.
        return if(homepageAlertBanner != null && !homepageAlertBanner.text.isNullOrEmpty() && homepageAlertBanner.buttonText.isNotEmpty() && homepageAlertBanner.url.isNotEmpty()) {
            homepageAlertBanner
        } else {
            null
        }
    }

    fun getValidSubstitutionPreference(): Int? {
        // The result is never null even though the type allows it: a null preference falls back to
        // SUB_PREF_CALL, so null gives 1 and a stored 3 stays 3.
        return substitutionPreference ?: SUB_PREF_CALL
    }

    fun isFirstTimeBuyer(): Boolean {
        // The result is true only when the count is exactly zero; any other value, including a
        // negative one, gives false.
        return numCompletedOrders == 0
    }


    fun receivesPush(key: String): Boolean {
        if (Tools.notEmpty(pushNotifications)) {
            // Entries are scanned in list order and the first one whose key equals the argument
            // decides the answer; later duplicates of the same key are ignored.
            for (pushNotification in pushNotifications!!) {
                if (pushNotification.key != null && pushNotification.key == key) {
                    return pushNotification.value
                }
            }
        }

        // This is reached when no entry matches or when Tools.notEmpty rejects the list.
        return false
    }

    // Nullable values are preceded by a 0/1 presence flag
    override fun writeToParcel(out: Parcel, flags: Int) {
        // The write order must match the read order in CREATOR.createFromParcel exactly, so adding
        // or moving a field means editing both places.
        out.writeInt(userId)
        out.writeString(displayName)
        out.writeString(firstName)
        out.writeString(lastName)
        out.writeString(birthDate)
        out.writeString(email)
        out.writeInt(remainingRewards)
        out.writeInt(numCompletedOrders)

        if (defaultDeliveryAddress == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            defaultDeliveryAddress?.writeToParcel(out, flags)
        }

        if (defaultSavedCreditCard == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            defaultSavedCreditCard?.writeToParcel(out, flags)
        }

        if (allSavedAddresses == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            // The list size follows the presence flag so the reader knows how many records to
            // rebuild. For example, two addresses write 1, 2 and then two address records, while
            // an empty list writes 1, 0 and reads back as an empty list rather than null.
            out.writeInt(allSavedAddresses!!.size)
            for (address in allSavedAddresses!!) {
                address.writeToParcel(out, flags)
            }
        }

        if (allSavedCreditCards == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(allSavedCreditCards!!.size)
            for (creditCard in allSavedCreditCards!!) {
                creditCard.writeToParcel(out, flags)
            }
        }

        if (substitutionPreference == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(substitutionPreference!!)
        }

        if (pushNotifications == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(pushNotifications!!.size)
            for (pushNotification in pushNotifications!!) {
                pushNotification.writeToParcel(out, flags)
            }
        }

        // Booleans are stored as ints, 1 for true and 0 for false, and read back as "not equal to
        // 0".
        out.writeInt(if (isCorporate) 1 else 0)
        out.writeString(phone)

        if (homepageAlertBanner == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            homepageAlertBanner.writeToParcel(out, flags)
        }
        out.writeInt(if (isUberOneMember) 1 else 0)
        out.writeInt(if (isUberAccountLinked) 1 else 0)
    }


    // Returning 0 declares that the parcel holds no file descriptors.
    override fun describeContents(): Int {
        return 0
    }

    companion object {

        /**
         * These are the values stored in substitutionPreference; getValidSubstitutionPreference
         * uses SUB_PREF_CALL as its fallback.
         */
        const val SUB_PREF_CALL = 1
        const val SUB_PREF_STORE_REC = 2
        const val SUB_PREF_REMOVE_ITEM = 3

        @JvmField val CREATOR: Parcelable.Creator<User> = object : Parcelable.Creator<User> {
            override fun newArray(size: Int) = arrayOfNulls<User>(size)

            // Each argument consumes the parcel in the sequence written by writeToParcel, so
            // argument order here is also read order.
            override fun createFromParcel(parcel: Parcel) = User(
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readInt(),
                when (parcel.readInt()) {
                    // Only a flag of 0 means absent; any other flag value makes the reader expect
                    // a record to follow.
                    0 -> null
                    else -> Address.CREATOR.createFromParcel(parcel)
                },
                when (parcel.readInt()) {
                    0 -> null
                    else -> CreditCard.CREATOR.createFromParcel(parcel)
                },
                when (parcel.readInt()) {
                    0 -> null
                    else -> {
                        // The size is read only after a non-zero flag and sets how many records
                        // the loop reads from the parcel.
                        val size = parcel.readInt()
                        val addresses = ArrayList<Address>(size)
                        for (i in 0 until size) {
                            addresses.add(Address.CREATOR.createFromParcel(parcel))
                        }
                        addresses
                    }
                },
                when (parcel.readInt()) {
                    0 -> null
                    else -> {
                        val size = parcel.readInt()
                        val creditCards = ArrayList<CreditCard>(size)
                        for (i in 0 until size) {
                            creditCards.add(CreditCard.CREATOR.createFromParcel(parcel))
                        }
                        creditCards
                    }
                },
                when (parcel.readInt()) {
                    0 -> null
                    else -> parcel.readInt()
                },
                when (parcel.readInt()) {
                    0 -> null
                    else -> {
                        val size = parcel.readInt()
                        val notifications = ArrayList<PushNotification>(size)
                        for (i in 0 until size) {
                            notifications.add(PushNotification.CREATOR.createFromParcel(parcel))
                        }
                        notifications
                    }
                },
                parcel.readInt() != 0,
                parcel.readString(),
                when (parcel.readInt()) {
                    0 -> null
                    else -> HomepageAlertBanner.CREATOR.createFromParcel(parcel)
                },
                parcel.readInt() != 0,
                parcel.readInt() != 0
            )
        }

        /**
         * Trims the name and splits it at the first space into at most two parts. For example,
         * "Mary Ann Smith" gives ["Mary", "Ann Smith"] and "Cher" gives ["Cher"]. Null gives ["",
         * ""], while the default empty string gives [""].
         */
        @JvmStatic
        fun parseFullName(fullName: String? = ""): List<String> =
            fullName?.trim()?.split(" ", limit = 2) ?: listOf("", "")
    }


    // Both accessors delegate to PushTools using the SMS order-updates label. When
    // pushNotifications is null they pass a new empty list that is not stored on this user.
    var smsStatusPermission: Boolean
        get() = PushTools.getStatusPermission(
            PushTools.getSmsOrderUpdatesLabel(),
            pushNotifications ?: mutableListOf()
        )
        set(value) = PushTools.setStatusPermission(
            PushTools.getSmsOrderUpdatesLabel(),
            pushNotifications ?: mutableListOf(),
            value
        )

    // Works like smsStatusPermission but uses the push order-updates label, with the same
    // empty-list substitution when pushNotifications is null.
    var pushStatusPermission: Boolean
        get() = PushTools.getStatusPermission(
            PushTools.getPushOrderUpdatesLabel(),
            pushNotifications ?: mutableListOf()
        )
        set(value) = PushTools.setStatusPermission(
            PushTools.getPushOrderUpdatesLabel(),
            pushNotifications ?: mutableListOf(),
            value
        )
}
