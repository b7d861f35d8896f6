/*
 * Holds cart state that Gson decodes from JSON using the serialized field names, and carries it
 * between Android components as a Parcelable. The parcel stores no field names, so writeToParcel
 * and the Parcel constructor must handle the fields in the same order. CREATOR passes an incoming
 * parcel to that constructor. Each nullable list is written as a presence flag, then a size, then
 * each element, so a null list and an empty list come back as different values.
 */
package com.zennetra.Zennetra.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class CartResponse(
    @SerializedName("substitutions")
    var substitutions: List<CartSubstitution>? = null,
    @SerializedName("deliveries")
    var deliveries: List<Delivery>? = null,
    @SerializedName("receipt_summary")
    var receipt: List<ReceiptLine>? = null,
    @SerializedName("display_line_items")
    var lineItems: List<ReceiptLine>? = null,
    @SerializedName("must_schedule")
    var mustSchedule: Boolean = false,
    @SerializedName("errors")
    var errors: List<Error>? = null,
    @SerializedName("messages")
    var messages: List<String>? = null,
    @SerializedName("available_delivery_windows")
    var availableDeliveryWindows: List<DeliveryWindow>? = null,
    @SerializedName("coded_messages")
    var codedMessages: List<CodedMessage>? = null,
    @SerializedName("can_proceed")
    var canProceed: Boolean = false,
    @SerializedName("promo_code")
    var promoCode: PromoCode? = null
) : Parcelable {
    /**
     * Reads the fields in exactly the order writeToParcel wrote them. For each list, a flag of 0
     * gives null; any other flag is followed by a count i and then i elements, so flag 1 with
     * count 2 builds a two-element list. Adding, removing or reordering a field here without the
     * same change in writeToParcel shifts every later read.
     */
    constructor(source: Parcel) : this(
            source.readInt().let { if (it == 0) null else source.readInt().let { i -> ArrayList<CartSubstitution>(i).apply { (0..i-1).forEach { add(source.readParcelable<CartSubstitution>(CartResponse::class.java.classLoader)) } } } },
            source.readInt().let { if (it == 0) null else source.readInt().let { i -> ArrayList<Delivery>(i).apply { (0..i-1).forEach { add(Delivery.CREATOR.createFromParcel(source)) } } } },
            source.readInt().let { if (it == 0) null else source.readInt().let { i -> ArrayList<ReceiptLine>(i).apply { (0..i-1).forEach { add(ReceiptLine.CREATOR.createFromParcel(source)) } } } },
            source.readInt().let { if (it == 0) null else source.readInt().let { i -> ArrayList<ReceiptLine>(i).apply { (0..i-1).forEach { add(ReceiptLine.CREATOR.createFromParcel(source)) } } } },
            source.readInt() != 0,
            source.readInt().let { if (it == 0) null else source.readInt().let { i -> ArrayList<Error>(i).apply { (0..i-1).forEach { add(Error.CREATOR.createFromParcel(source)) } } } },
            source.createStringArrayList(),
            source.readInt().let { if (it == 0) null else source.readInt().let { i -> ArrayList<DeliveryWindow>(i).apply { (0..i-1).forEach { add(DeliveryWindow.CREATOR.createFromParcel(source)) } } } },
            source.readInt().let { if (it == 0) null else source.readInt().let { i -> ArrayList<CodedMessage>(i).apply { (0..i-1).forEach { add(CodedMessage.CREATOR.createFromParcel(source)) } } } },
            source.readInt() != 0,
            source.readInt().let { if (it != 0) PromoCode.CREATOR.createFromParcel(source) else null }
    )

    override fun describeContents() = 0

    /**
     * An empty list writes flag 1 and count 0 and reads back as an empty list, while a null list
     * writes only flag 0.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        when (substitutions == null) {
            true -> dest.writeInt(0)
            else -> {
                dest.writeInt(1)
                dest.writeInt(substitutions!!.size)
                // Substitutions go through writeParcelable, which also records each element's
                // class, so the constructor must read them with readParcelable. The other lists
                // write bare element bodies, and the constructor reads those straight through each
                // type's CREATOR.
                substitutions!!.forEach { dest.writeParcelable(it, flags) }
            }
        }
        when (deliveries == null) {
            true -> dest.writeInt(0)
            else -> {
                dest.writeInt(1)
                dest.writeInt(deliveries!!.size)
                deliveries!!.forEach { it.writeToParcel(dest, flags) }
            }
        }
        when (receipt == null) {
            true -> dest.writeInt(0)
            else -> {
                dest.writeInt(1)
                dest.writeInt(receipt!!.size)
                receipt!!.forEach { it.writeToParcel(dest, flags) }
            }
        }
        when (lineItems == null) {
            true -> dest.writeInt(0)
            else -> {
                dest.writeInt(1)
                dest.writeInt(lineItems!!.size)
                lineItems!!.forEach { it.writeToParcel(dest, flags) }
            }
        }
        // Booleans are stored as 1 or 0, and the constructor reads any nonzero value back as true.
        dest.writeInt(if (mustSchedule) 1 else 0)
        when (errors == null) {
            true -> dest.writeInt(0)
            else -> {
                dest.writeInt(1)
                dest.writeInt(errors!!.size)
                errors!!.forEach { it.writeToParcel(dest, flags) }
            }
        }
        // Messages use the Parcel string-list methods, which carry their own null and length
        // encoding, so no flag is written here.
        dest.writeStringList(messages)
        when (availableDeliveryWindows == null) {
            true -> dest.writeInt(0)
            else -> {
                dest.writeInt(1)
                dest.writeInt(availableDeliveryWindows!!.size)
                availableDeliveryWindows!!.forEach { it.writeToParcel(dest, flags) }
            }
        }
        when (codedMessages == null) {
            true -> dest.writeInt(0)
            else -> {
                dest.writeInt(1)
                dest.writeInt(codedMessages!!.size)
                codedMessages!!.forEach { it.writeToParcel(dest, flags) }
            }
        }
        dest.writeInt(if (canProceed) 1 else 0)
        // The promo code gets a flag but no count, since it is a single object rather than a list.
        when (promoCode == null) {
            true -> dest.writeInt(0)
            else -> {
                dest.writeInt(1)
                promoCode!!.writeToParcel(dest, flags)
            }
        }
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which is where the Android Parcelable
         * machinery looks for it.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<CartResponse> = object : Parcelable.Creator<CartResponse> {
            override fun createFromParcel(source: Parcel): CartResponse = CartResponse(source)
            // Supplies a typed array when a framework call unparcels an array of responses; every
            // slot starts out null.
            override fun newArray(size: Int): Array<CartResponse?> = arrayOfNulls(size)
        }
    }
}
