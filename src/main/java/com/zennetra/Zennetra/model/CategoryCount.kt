/*
 * Models a category with an id, an item count, a type string and an optional list of child
 * categories of the same type. Fields are read from JSON under the Gson names shown and passed
 * between Android components as a Parcel. Writing and reading walk the tree depth first, so both
 * sides must keep the same field order.
 */
package com.zennetra.Zennetra.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class CategoryCount (
        @SerializedName("name") var name: String?,
        @SerializedName("id") var id: Int,
        @SerializedName("item_count") var itemCount: Int,
        @SerializedName("subcategories") var subcategories: List<CategoryCount>? = emptyList(),
        @SerializedName("type") var _type: String? = "all"
) : AdapterFriendly() {

    /**
     * Turns a null _type into "all", so callers always get a non-null string, even after a Parcel
     * that carried a null type.
     */
    val type: String
        get() = _type ?: "all"

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(name)
        out.writeInt(id)
        out.writeInt(itemCount)

        // The 0/1 flag lets createFromParcel tell a null list from an empty one. A category with
        // two childless subcategories writes 1 and 2, then each child's fields including its own 1
        // and 0, and then its _type.
        if (subcategories == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(subcategories!!.size)
            for (category in subcategories!!) {
                category.writeToParcel(out, flags)
            }
        }

        out.writeString(_type)
    }

    /**
     * Because the companion is named CREATOR, the class gets the static CREATOR field that Android
     * looks up when reading a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<CategoryCount> {
        override fun createFromParcel(input: Parcel): CategoryCount {
            val name = input.readString()
            val id = input.readInt()
            val itemCount = input.readInt()

            val subcategories = if (input.readInt() == 0) {
                null
            } else {
                val groupSize = input.readInt()
                ArrayList<CategoryCount>(groupSize).apply {
                    for (i in 0 until groupSize)
                        // Calls this same method again, which reads exactly the fields each child
                        // wrote.
                        add(createFromParcel(input))
                }
            }

            val type = input.readString()
            return CategoryCount(name, id, itemCount, subcategories, type)
        }

        override fun newArray(size: Int): Array<CategoryCount?> = arrayOfNulls(size)
    }
}
