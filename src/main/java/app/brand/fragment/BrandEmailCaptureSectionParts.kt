/*
 * Holds one GraphQL fragment result for an email capture section, with a nested image object, and
 * converts it to and from Apollo response readers and writers. The companion map reads each field
 * by index from FIELDS, passes the nested image to Image.map, and builds the object. marshaller
 * writes the same fields back in the same index order and delegates the image to Image.marshaller.
 * Each class has its own private FIELDS array, so the indexes in map and marshaller refer only to
 * that class's array. Equality and hashing compare every property, and the nested image is
 * compared through its own equals.
 */
package app.brand.fragment

import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader

/**
 * Only __typename is non-null; the other five properties are nullable, which matches the optional
 * flag set to true for them in FIELDS.
 */
class BrandEmailCaptureSectionParts(
    val __typename: String,
    val title: String?,
    val image: Image?,
    val mainCopy: String?,
    val subCopy: String?,
    val legalCopy: String?
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BrandEmailCaptureSectionParts) return false
        if (this.__typename != other.__typename) return false
        if (this.title != other.title) return false
        if (this.image != other.image) return false
        if (this.mainCopy != other.mainCopy) return false
        if (this.subCopy != other.subCopy) return false
        if (this.legalCopy != other.legalCopy) return false
        return true
    }

    override fun hashCode(): Int {
        // Combines the fields in declaration order with multiplier 31 and counts a null field as
        // 0, wrapping on Int overflow; for example, if __typename hashed to 2 and every other
        // field were null, the result would be 2 * 31^5 = 57,258,302.
        var result = __typename.hashCode()
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (image?.hashCode() ?: 0)
        result = 31 * result + (mainCopy?.hashCode() ?: 0)
        result = 31 * result + (subCopy?.hashCode() ?: 0)
        result = 31 * result + (legalCopy?.hashCode() ?: 0)
        return result
    }

    /**
     * Prints the three copy fields under their snake_case response names, so the text differs from
     * the Kotlin property names.
     */
    override fun toString(): String =
        "BrandEmailCaptureSectionParts(__typename=$__typename, title=$title, image=$image, main_copy=$mainCopy, sub_copy=$subCopy, legal_copy=$legalCopy)"

    fun marshaller() = ResponseFieldMarshaller {
        it.writeString(FIELDS[0], __typename)
        it.writeString(FIELDS[1], title)
        // A null image gives a null marshaller, so writeObject receives null for the image field.
        it.writeObject(FIELDS[2], image?.marshaller())
        it.writeString(FIELDS[3], mainCopy)
        it.writeString(FIELDS[4], subCopy)
        it.writeString(FIELDS[5], legalCopy)
    }

    /**
     * Nested object for the section's image; __typename is required and url is optional, as
     * flagged in its own FIELDS.
     */
    class Image(val __typename: String, val url: String?) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Image) return false
            if (this.__typename != other.__typename) return false
            if (this.url != other.url) return false
            return true
        }

        override fun hashCode(): Int {
            var result = __typename.hashCode()
            result = 31 * result + (url?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String = "Image(__typename=$__typename, url=$url)"

        fun marshaller() = ResponseFieldMarshaller {
            it.writeString(FIELDS[0], __typename)
            it.writeString(FIELDS[1], url)
        }

        companion object {
            fun map(reader: ResponseReader): Image {
                // The !! throws NullPointerException if the response has no __typename, which
                // FIELDS declares non-optional.
                val typename = reader.readString(FIELDS[0])!!
                val url = reader.readString(FIELDS[1])
                return Image(__typename = typename, url = url)
            }

            private val FIELDS = arrayOf(
                ResponseField.forString(
                    "__typename",
                    "__typename",
                    null,
                    false,
                    null
                ),
                ResponseField.forString(
                    "url",
                    "url",
                    null,
                    true,
                    null
                )
            )
        }
    }

    companion object {
        fun map(reader: ResponseReader): BrandEmailCaptureSectionParts {
            // Same non-null rule as in Image.map: a missing __typename throws here before any
            // other field is read.
            val typename = reader.readString(FIELDS[0])!!
            val title = reader.readString(FIELDS[1])
            // The lambda's reader is the nested object's reader and shadows the outer one; the
            // result is nullable, which matches the nullable image property.
            val imageFieldReader = reader.readObject(FIELDS[2]) { reader -> Image.map(reader) }
            val mainCopy = reader.readString(FIELDS[3])
            val subCopy = reader.readString(FIELDS[4])
            val legalCopy = reader.readString(FIELDS[5])
            return BrandEmailCaptureSectionParts(
                __typename = typename,
                title = title,
                image = imageFieldReader,
                mainCopy = mainCopy,
                subCopy = subCopy,
                legalCopy = legalCopy
            )
        }

        /**
         * GraphQL text of the fragment; its selection lists the same fields, in the same order, as
         * FIELDS below, with the image sub-selection matching Image.FIELDS.
         */
        private val FRAGMENT_DEFINITION =
            "fragment BrandEmailCaptureSectionParts on BrandEmailCaptureSection {\n" +
                    "  __typename\n" +
                    "  title\n" +
                    "  image {\n" +
                    "    __typename\n" +
                    "    url\n" +
                    "  }\n" +
                    "  main_copy\n" +
                    "  sub_copy\n" +
                    "  legal_copy\n" +
                    "}"

        /**
         * The index order here is the contract for map and marshaller: index 2 is the only object
         * field, and only index 0 is declared non-optional.
         */
        private val FIELDS = arrayOf(
                ResponseField.forString(
                    "__typename",
                    "__typename",
                    null,
                    false,
                    null
               ),
                ResponseField.forString(
                    "title",
                    "title",
                    null,
                    true,
                    null
               ),
                ResponseField.forObject(
                    "image",
                    "image",
                    null,
                    true,
                    null
               ),
                ResponseField.forString(
                    "main_copy",
                    "main_copy",
                    null,
                    true,
                    null
               ),
                ResponseField.forString(
                    "sub_copy",
                    "sub_copy",
                    null,
                    true,
                    null
               ),
                ResponseField.forString(
                    "legal_copy",
                    "legal_copy",
                    null,
                    true,
                    null
               )
            )
    }
}
