/*
 * Models a filter facet and its selectable options, read from JSON through Gson field names and
 * passed between Android components as a Parcelable. Secondary constructors build single-option
 * facets for a plain value, a labelled value or a min/max range. The copy constructor duplicates
 * each option. Parceling writes the facet's fields, then a presence flag, a count and each option
 * in turn. CREATOR reads them back in exactly that order, so writer and reader must change
 * together.
 */
package com.zennetra.Zennetra.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Facet(
        @SerializedName("label")
        var label: String? = null,
        @SerializedName("key")
        var key: String? = null,
        @SerializedName("type")
        var type: String? = null,
        @SerializedName("sticky")
        var sticky: Boolean = false,
        @SerializedName("options")
        var options: ArrayList<Option>? = ArrayList<Option>()
) : Parcelable {

    /**
     * Passes the same options list to the new Facet, so adding, removing or toggling options shows
     * in both; the Facet(facet) constructor gives independent option copies instead.
     */
    fun clone(): Facet {
        return Facet(label, key, type, sticky, options)
    }

    /**
     * Recomputed on each access; options whose selected is null or false are left out, and a null
     * options list yields an empty list.
     */
    val selectedFacetOptions: List<Option>
        get() = options?.filter { it.selected == true } ?: emptyList()

    data class Option @JvmOverloads constructor(
            @SerializedName("label")
            var label: String? = null,
            @SerializedName("value")
            val value: String? = null,
            @SerializedName("selected")
            var selected: Boolean? = false,
            @SerializedName("min")
            val min: Double? = null,
            @SerializedName("max")
            val max: Double? = null,
            @SerializedName("count")
            var count: Int? = 0
    ) : Parcelable {
        // Declared outside the primary constructor, so data-class equals, hashCode and copy ignore
        // it. Neither the copy constructor nor parceling carries it, so it starts as false on the
        // new Option.
        var isDirty: Boolean = false

        // A null value gives -1; a non-numeric value makes toInt throw NumberFormatException
        // rather than returning -1.
        val valueInt: Int
            get() = value?.toInt() ?: -1

        // Field-by-field copy that turns a null selected into false; for example, an option with
        // selected null comes out with selected false.
        constructor(facetOption: Option) : this(
                facetOption.label,
                facetOption.value,
                facetOption.selected ?: false,
                facetOption.min,
                facetOption.max,
                facetOption.count
        )

        override fun describeContents(): Int {
            return 0
        }

        // Each nullable field is written as an int flag (0 absent, 1 present) and then its value
        // when present; selected itself is stored as 1 or 0. For selected true and min null, the
        // ints written are 1, 1, then 0.
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(label)
            out.writeString(value)
            if (selected == null) {
                out.writeInt(0)
            } else {
                out.writeInt(1)
                out.writeInt(if (selected!!) {
                    1
                } else {
                    0
                })
            }

            if (min == null) {
                out.writeInt(0)
            } else {
                out.writeInt(1)
                out.writeDouble(min)
            }

            if (max == null) {
                out.writeInt(0)
            } else {
                out.writeInt(1)
                out.writeDouble(max)
            }

            if (count == null) {
                out.writeInt(0)
            } else {
                out.writeInt(1)
                out.writeInt(count!!)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Facet.Option> = object : Parcelable.Creator<Facet.Option> {
                // Arguments are evaluated in write order. For each nullable field the flag is
                // consumed first and the value is read only when the flag is non-zero, so one
                // skipped read would shift every later field.
                override fun createFromParcel(`in`: Parcel): Facet.Option {
                    return Facet.Option(`in`.readString(),
                            `in`.readString(),
                            if (`in`.readInt() == 0) {
                                null
                            } else {
                                `in`.readInt() != 0
                            },
                            if (`in`.readInt() == 0) {
                                null
                            } else {
                                `in`.readDouble()
                            },
                            if (`in`.readInt() == 0) {
                                null
                            } else {
                                `in`.readDouble()
                            },
                            if (`in`.readInt() == 0) {
                                null
                            } else {
                                `in`.readInt()
                            })
                }

                override fun newArray(size: Int): Array<Facet.Option?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * The no-arg call supplies a fresh ArrayList, so the add always lands. The key "q" gets an
     * empty type instead of null, and the single option has an empty label and is selected.
     */
    constructor(key: String, value: String?) : this() {
        this.key = key
        if (key == "q") {
            type = ""
        }

        options?.add(Option("", value, true))
    }

    /**
     * Like the value constructor, but it also sets sticky and the option's label, and the option's
     * selected follows the selected argument.
     */
    constructor(key: String, value: String?, label: String?, selected : Boolean, sticky : Boolean) : this() {
        this.key = key
        if (this.key == "q") {
            type = ""
        }
        this.sticky = sticky;
        if (selected) {
            options?.add(Option(label, value, true))
        } else {
            options?.add(Option(label, value, false))
        }
    }

    /**
     * Range facet: type is "range" and its single selected option has an empty label and value
     * with the given bounds, either of which may be null.
     */
    constructor(key: String?, min: Double?, max: Double?) : this() {
        this.key = key
        type = "range"
        options?.add(Option("", "", true, min, max))
    }

    /**
     * Deep copy: each option is rebuilt through the Option copy constructor, so later changes to
     * the copy's options do not reach the source. A null source options list becomes an empty
     * list, not null.
     */
    constructor(facet: Facet) : this() {
        label = facet.label
        key = facet.key
        type = facet.type
        sticky = facet.sticky
        val options = arrayListOf<Option>()
        if (facet.options != null) {
            for (option in facet.options!!) {
                options.add(Option(option))
            }
        }
        this.options = options
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Layout: label, key, type and sticky as 1/0. Then 0 for a null options list, or 1 followed by
     * the size and each option's own encoding.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(label)
        out.writeString(key)
        out.writeString(type)
        out.writeInt(if (sticky) 1 else 0)
        if (options == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(options!!.size)
            for (option in options!!) {
                option.writeToParcel(out, flags)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Facet> = object : Parcelable.Creator<Facet> {
            override fun createFromParcel(`in`: Parcel): Facet {
                var options: ArrayList<Option>?
                val label = `in`.readString()
                val key = `in`.readString()
                val type = `in`.readString()
                val sticky = `in`.readInt() != 0
                // A 0 flag restores options as null, distinct from an empty list, which arrives as
                // flag 1 and size 0.
                if (`in`.readInt() == 0) {
                    options = null
                } else {
                    val len = `in`.readInt()
                    options = ArrayList<Option>(len)
                    run {
                        var i = 0
                        while (i != len) {
                            options!!.add(Option.CREATOR.createFromParcel(`in`))
                            i++
                        }
                    }
                }
                return Facet(label, key, type, sticky, options)
            }

            override fun newArray(size: Int): Array<Facet?> {
                return arrayOfNulls(size)
            }
        }
    }
}
