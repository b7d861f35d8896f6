/*
 * Models one receipt row read from JSON through Gson field names, where lineItems can hold further
 * rows and so form a tree. writeToParcel and createFromParcel mirror each other field by field,
 * and both recurse through the nested rows, so a change to one must be matched in the other.
 */
package com.zennetra.Zennetra.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ReceiptLine(
        @SerializedName("label")
        var label: String? = null,

        @SerializedName("value")
        var value: String? = null,

        @SerializedName("tooltip")
        var tooltip: String? = null,

        @SerializedName("line_items")
        var lineItems: List<ReceiptLine>? = emptyList(),

        @SerializedName("display_name")
        var displayName: String? = null,

        @SerializedName("key")
        var key: String? = null,

        @SerializedName("display_value")
        var displayValue: String? = null,

        @SerializedName("raw_value")
        var rawValue: Double = 0.0

) : Parcelable {
    override fun describeContents() = 0
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(this.label)
        out.writeString(this.value)
        out.writeString(this.tooltip)
        // A leading 0 or 1 flag keeps a null list apart from an empty one: null writes only 0,
        // while an empty list writes 1 and then a size of 0.
        if (this.lineItems == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            lineItems!!.size.let {
                out.writeInt(it)
                // Each child writes its full field sequence, including its own nested list, right
                // after the size, so the tree is stored depth-first.
                lineItems!!.forEach { lineItems -> lineItems.writeToParcel(out, flags) }
            }
        }
        out.writeString(this.displayName)
        out.writeString(this.key)
        out.writeString(this.displayValue)
        out.writeDouble(this.rawValue)
    }

    companion object CREATOR: Parcelable.Creator<ReceiptLine> {
        override fun createFromParcel(parcel: Parcel): ReceiptLine {
            return ReceiptLine(
                    label = parcel.readString(),
                    value = parcel.readString(),
                    tooltip = parcel.readString(),
                    lineItems = if (parcel.readInt() == 0) { null } else {
                        parcel.readInt().let {
                            ArrayList<ReceiptLine>(it).apply {
                                (0 until it).forEach { _ -> this.add(createFromParcel(parcel)) }
                            }
                        }
                    },
                    displayName = parcel.readString(),
                    key = parcel.readString(),
                    displayValue = parcel.readString(),
                    rawValue = parcel.readDouble()
            )
        }

        override fun newArray(size: Int): Array<ReceiptLine?> {
            return arrayOfNulls(size)
        }
    }
}
