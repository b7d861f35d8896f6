/*
 * Groups product attribute definitions under a numeric class id and writes them to a Parcel as the
 * id, then a count, then each definition in turn. The reader uses that count to know how many
 * definitions to decode, so the write and read sequences must stay in step.
 */
package com.zennetra.Zennetra.model

import android.os.Parcel
import android.os.Parcelable

data class ProductAttributeClass(
    val classId: Int,
    val attributes: List<ProductAttributeDefinition>
) : Parcelable {
    override fun describeContents(): Int = 0
    override fun writeToParcel(out: Parcel, flags: Int) {
        with(out) {
            writeInt(classId)
            // The size goes before the items so createFromParcel can presize its list and loop
            // exactly that many times. A count of zero gives back an empty list.
            writeInt(attributes.size)
            attributes.forEach {
                it.writeToParcel(this, flags)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ProductAttributeClass> =
            object : Parcelable.Creator<ProductAttributeClass> {
                override fun createFromParcel(parcel: Parcel): ProductAttributeClass {

                    with(parcel) {
                        val classId = readInt()
                        val len = readInt()
                        val list = ArrayList<ProductAttributeDefinition>(len)
                        for (i in 0 until len) {
                            list.add(ProductAttributeDefinition.CREATOR.createFromParcel(this))
                        }

                        return ProductAttributeClass(classId, list)
                    }
                }

                override fun newArray(size: Int): Array<ProductAttributeClass?> = arrayOfNulls(size)
            }
    }
}
