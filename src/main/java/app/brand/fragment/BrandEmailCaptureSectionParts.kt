package app.brand.fragment

import l0.b.a.h.s
import l0.b.a.h.w.n
import l0.b.a.h.w.o

/**
 * Only __typename is required; every other field, including image, may be null.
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

    /**
     * A null field adds 0, so an instance whose optional fields are all null hashes by __typename
     * alone.
     */
    override fun hashCode(): Int {
        var result = __typename.hashCode()
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (image?.hashCode() ?: 0)
        result = 31 * result + (mainCopy?.hashCode() ?: 0)
        result = 31 * result + (subCopy?.hashCode() ?: 0)
        result = 31 * result + (legalCopy?.hashCode() ?: 0)
        return result
    }

    /**
     * Labels use the snake_case response names of the camelCase properties.
     */
    override fun toString(): String =
        "BrandEmailCaptureSectionParts(__typename=$__typename, title=$title, image=$image, main_copy=$mainCopy, sub_copy=$subCopy, legal_copy=$legalCopy)"

    fun marshaller() = n {
        it.f(FIELDS[0], __typename)
        it.f(FIELDS[1], title)
        // A null image is passed through as null instead of calling a marshaller.
        it.c(FIELDS[2], image?.marshaller())
        it.f(FIELDS[3], mainCopy)
        it.f(FIELDS[4], subCopy)
        it.f(FIELDS[5], legalCopy)
    }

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

        fun marshaller() = n {
            it.f(FIELDS[0], __typename)
            it.f(FIELDS[1], url)
        }

        companion object {
            fun map(reader: o): Image {
                // __typename is asserted non-null and throws when absent; url may be null.
                val typename = reader.j(FIELDS[0])!!
                val url = reader.j(FIELDS[1])
                return Image(__typename = typename, url = url)
            }

            private val FIELDS = arrayOf(
                s.a.i(
                    "__typename",
                    "__typename",
                    null,
                    false,
                    null
                ),
                s.a.i(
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
        fun map(reader: o): BrandEmailCaptureSectionParts {
            // Only __typename is asserted; any other missing field becomes null.
            val typename = reader.j(FIELDS[0])!!
            val title = reader.j(FIELDS[1])
            // The nested image object is read with Image.map and stays null when absent.
            val imageFieldReader = reader.d(FIELDS[2]) { reader -> Image.map(reader) }
            val mainCopy = reader.j(FIELDS[3])
            val subCopy = reader.j(FIELDS[4])
            val legalCopy = reader.j(FIELDS[5])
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
         * The selections here, including the nested image fields, have to match the FIELDS arrays
         * and their order.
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
         * map and marshaller address fields by index, so entry order has to follow the constructor
         * order. The fourth argument is false only for __typename, the single value read with !!.
         */
        private val FIELDS = arrayOf(
                s.a.i(
                    "__typename",
                    "__typename",
                    null,
                    false,
                    null
               ),
                s.a.i(
                    "title",
                    "title",
                    null,
                    true,
                    null
               ),
                s.a.h(
                    "image",
                    "image",
                    null,
                    true,
                    null
               ),
                s.a.i(
                    "main_copy",
                    "main_copy",
                    null,
                    true,
                    null
               ),
                s.a.i(
                    "sub_copy",
                    "sub_copy",
                    null,
                    true,
                    null
               ),
                s.a.i(
                    "legal_copy",
                    "legal_copy",
                    null,
                    true,
                    null
               )
            )
    }
}
