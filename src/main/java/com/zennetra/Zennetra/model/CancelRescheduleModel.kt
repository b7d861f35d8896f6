/*
 * Bundles the reasons an order can be voided with the delivery windows on offer, as Gson parses
 * them, and parcels both lists. Each element is written and read by its own type's Parcelable
 * methods, so this layout holds only while those methods keep matching orders.
 */
package com.zennetra.Zennetra.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.util.ArrayList

data class CancelRescheduleModel(
    @SerializedName("order_void_reasons") var orderVoidReasons: List<VoidOrderReason>?,
    @SerializedName("delivery_windows") var deliveryWindows: List<DeliveryWindow>?
) : Parcelable {
    // each list: presence flag, then size, then the items
    constructor(parcel: Parcel) : this(
        parcel.readInt().let { flag -> if (flag == 0) null else parcel.readInt().let { size -> ArrayList<VoidOrderReason>(size).apply { repeat(size) { this.add(
            VoidOrderReason.CREATOR.createFromParcel(parcel)
        ) } } } },
        parcel.readInt().let { flag -> if (flag == 0) null else parcel.readInt().let { size -> ArrayList<DeliveryWindow>(size).apply { repeat(size) { this.add(
            DeliveryWindow.CREATOR.createFromParcel(parcel)
        ) } } } })

    /**
     * A null list writes 0. A list of two reasons writes 1, then 2, then each reason's own fields,
     * which the constructor reads back into an ArrayList of that size. An empty list writes 1 then
     * 0 and comes back empty, not null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int): Unit = with(parcel) {
        orderVoidReasons.also { if (it == null) writeInt(0)
        else { writeInt(1); it.size.also { writeInt(it) }; it.forEach { it.writeToParcel(parcel, flags) } } }
        deliveryWindows.also { if (it == null) writeInt(0)
        else { writeInt(1); it.size.also { writeInt(it) }; it.forEach { it.writeToParcel(parcel, flags) } } }
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<CancelRescheduleModel> {
        override fun createFromParcel(parcel: Parcel) = CancelRescheduleModel(parcel)
        override fun newArray(size: Int) = arrayOfNulls<CancelRescheduleModel?>(size)
    }
}
