/*
 * Describes a catalog category that Gson decodes from JSON, including the path of simpler
 * categories leading to it, and makes it Parcelable. The Parcel constructor must read back exactly
 * the sequence writeToParcel produces: an optional id, three strings, then an optional list of
 * path entries.
 */
package com.zennetra.Zennetra.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Category(
    @SerializedName("category_id")
    val categoryId: Int? = 0,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("image_url")
    val imageUrl: String? = null,
    @SerializedName("click_url")
    val clickUrl: String? = null,
    @SerializedName("category_path")
    val categoryPath: List<SimpleCategory>? = null
) : Parcelable {
    /**
     * The id uses a presence flag because a nullable Int cannot be written directly. Flag 0
     * restores null, while an id of 0 is written as flag 1 followed by 0 and still comes back as
     * 0.
     */
    constructor(source: Parcel) : this(
            source.readInt().let { if (it == 0) null else source.readInt() },
            source.readString(),
            source.readString(),
            source.readString(),
            source.readInt().let { if (it == 0) null else source.readInt().let { i -> ArrayList<SimpleCategory>(i).apply { (0..i-1).forEach { add(SimpleCategory.CREATOR.createFromParcel(source)) } } } }
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        when (categoryId == null) {
            true -> dest.writeInt(0)
            else -> {
                dest.writeInt(1)
                dest.writeInt(categoryId!!)
            }
        }
        // writeString and readString carry null strings themselves, so the three text fields need
        // no flag.
        dest.writeString(name)
        dest.writeString(imageUrl)
        dest.writeString(clickUrl)
        // For a path of three entries the parcel holds 1, then 3, then three SimpleCategory bodies
        // written without class names. That is why the constructor reads them through
        // SimpleCategory.CREATOR.
        when (categoryPath == null) {
            true -> dest.writeInt(0)
            else -> {
                dest.writeInt(1)
                dest.writeInt(categoryPath!!.size)
                categoryPath!!.forEach { it.writeToParcel(dest, flags) }
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Category> = object : Parcelable.Creator<Category> {
            override fun createFromParcel(source: Parcel): Category = Category(source)
            override fun newArray(size: Int): Array<Category?> = arrayOfNulls(size)
        }
    }
}
