/*
 * Carries a user's identity from a social login. Gson keys give it a JSON form, and a hand-written
 * Parcelable form lets Android components pass it to each other. writeToParcel writes the social
 * type's enum name and then seven nullable strings, and CREATOR reads them back in that same
 * order, so the two lists must change together. The companion also holds the Facebook permission
 * list and the field names.
 */
package com.zennetra.Zennetra.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class SocialUser(
  @SerializedName("social_type")
  val socialType: User.SocialType,
  @SerializedName("token")
  val token: String?,
  @SerializedName("id")
  val id: String?,
  @SerializedName("first_name")
  val firstName: String?,
  @SerializedName("last_name")
  val lastName: String?,
  @SerializedName("email")
  val email: String?,
  @SerializedName("birthday")
  val birthday: String?,
  @SerializedName("nonce")
  val nonce: String? = null
) : Parcelable {
  companion object {
    val FACEBOOK_REQUESTED_PERMISSIONS = listOf("public_profile", "email", "user_birthday")
    private val FACEBOOK_RETURNED_FIELDS = listOf("id", "first_name", "last_name", "email", "birthday")

    /**
     * This is rebuilt on every access, giving "id,first_name,last_name,email,birthday".
     */
    val userFields: String
      get() = FACEBOOK_RETURNED_FIELDS.joinToString(",")

    @JvmField val CREATOR: Parcelable.Creator<SocialUser> = object : Parcelable.Creator<SocialUser> {
      // The first read is never null because writeToParcel always writes socialType.name. valueOf
      // throws if the name matches no SocialType constant.
      override fun createFromParcel(parcel: Parcel) =
        SocialUser(
          User.SocialType.valueOf(parcel.readString()!!),
          parcel.readString(),
          parcel.readString(),
          parcel.readString(),
          parcel.readString(),
          parcel.readString(),
          parcel.readString(),
          parcel.readString()
        )

      override fun newArray(size: Int) = arrayOfNulls<SocialUser>(size)
    }
  }

  override fun describeContents() = 0

  override fun writeToParcel(out: Parcel, flags: Int) {
    out.writeString(socialType.name)
    out.writeString(token)
    out.writeString(id)
    out.writeString(firstName)
    out.writeString(lastName)
    out.writeString(email)
    out.writeString(birthday)
    out.writeString(nonce)
  }
}
