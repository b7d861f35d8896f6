package com.zennetra.Zennetra.model

import android.content.Context
import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import androidx.core.content.ContextCompat
import com.google.gson.annotations.SerializedName
import com.zennetra.Zennetra.R

/**
 * A product badge such as "Staff Pick". code 1002 marks a close-out item.
 */
data class Badge(
    @SerializedName("label")
    val label: String?,
    @SerializedName("color")
    val color: String?,
    @SerializedName("code")
    val code: Int
) : Parcelable {

    /**
     * The badge colour, or onyx when the badge gives none or gives one that does not parse.
     */
    fun getColor(context: Context): Int {
        if (!color.isNullOrEmpty()) {
            try {
                return Color.parseColor(color)
            } catch (e: IllegalArgumentException) {
            }
        }
        return ContextCompat.getColor(context, R.color.onyx)
    }

    override fun describeContents(): Int = 0

    /**
     * Order must match createFromParcel: label, color, code.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(label)
        out.writeString(color)
        out.writeInt(code)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Badge> = object : Parcelable.Creator<Badge> {
            override fun createFromParcel(parcel: Parcel): Badge {
                return Badge(parcel.readString(), parcel.readString(), parcel.readInt())
            }

            override fun newArray(size: Int): Array<Badge?> {
                return arrayOfNulls(size)
            }
        }
    }
}
