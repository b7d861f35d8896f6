package app.pelretro

import app.brand.fragment.BrandEmailCaptureSectionParts
import app.brand.fragment.BrandFeaturedContentSectionParts
import app.brand.fragment.BrandFeaturedProductSectionParts
import app.brand.fragment.BrandParagraphSectionParts
import app.brand.fragment.BrandPhotoGallerySectionParts
import app.brand.fragment.BrandRecipeSectionParts
import app.brand.fragment.BrandScrollerSectionParts
import c1.i
import com.zennetra.content.type.CustomType
import l0.b.a.h.o
import l0.b.a.h.p
import l0.b.a.h.q_2
import l0.b.a.h.s
import l0.b.a.h.u
import l0.b.a.h.w.k
import l0.b.a.h.w.m
import l0.b.a.h.w.n

/**
 * Query for a single brand page, keyed by brand_id. Both type parameters are Data, so the response
 * model is also the final result.
 */
class BrandPageQuery(val brand_id: String) : q_2<BrandPageQuery.Data, BrandPageQuery.Data, o.c> {

    /**
     * Returns a fixed string. Nothing here derives it from QUERY_DOCUMENT, so editing the document
     * leaves this value unchanged.
     */
    override fun b(): String = "520a039af189d2018595b58628e104e1db2c8469f7b7a943b5ce5034f043521c"
    override fun d(): String = QUERY_DOCUMENT
    override fun name(): p = OPERATION_NAME
    override fun c(): m<Data> = object : m<Data> {
        override fun a(responseReader: l0.b.a.h.w.o): Data {
            return Data.map(responseReader)
        }
    }
    /**
     * Identity mapping: the parsed data and the result share the Data type, so no conversion takes
     * place.
     */
    override fun e(data: Data): Data = data
    override fun f(): o.c = variables
    override fun a(autoPersistQueries: Boolean, withQueryDocument: Boolean, scalarTypeAdapters: u): i {
        return l0.b.a.h.w.h.a(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters)
    }

    /**
     * Top-level page object. Constructor order, RESPONSE_FIELDS order and the argument order in
     * map all line up index by index.
     */
    class EnhancedBrandPage(

            val __typename: String,

            val title: String?,

            val brand_id: String,

            val desktop_header_image: DesktopHeaderImage?,

            val mobile_header_image: MobileHeaderImage?,

            val min_android_version: String?,

            val brand_page_sections: List<BrandPageSection>
    ) {


        /**
         * Writes each property against the RESPONSE_FIELDS entry with the same index that map
         * reads it from. Reordering one side without the other pairs values with the wrong fields.
         */
        fun marshaller(): n {
            return object : n {
                override fun a(writer: l0.b.a.h.w.p) {
                    writer.f(RESPONSE_FIELDS[0], __typename)
                    writer.f(RESPONSE_FIELDS[1], title)
                    // The cast only succeeds while RESPONSE_FIELDS[2] is an s.d. map relies on the
                    // same cast to read brand_id.
                    writer.b(RESPONSE_FIELDS[2] as s.d, brand_id)
                    writer.c(RESPONSE_FIELDS[3], desktop_header_image?.marshaller())
                    writer.c(RESPONSE_FIELDS[4], mobile_header_image?.marshaller())
                    writer.f(RESPONSE_FIELDS[5], min_android_version)
                    // brand_page_sections is non-null in Kotlin, so the null check never skips
                    // anything here. An empty list writes no items.
                    writer.d(RESPONSE_FIELDS[6], brand_page_sections) { items, listItemWriter ->
                        if (items != null) {
                            for (item in items) {
                                listItemWriter.b(item.marshaller())
                            }
                        }
                    }
                }
            }
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is EnhancedBrandPage) return false
            if (__typename != other.__typename) return false
            if (title != other.title) return false
            if (brand_id != other.brand_id) return false
            if (desktop_header_image != other.desktop_header_image) return false
            if (mobile_header_image != other.mobile_header_image) return false
            if (min_android_version != other.min_android_version) return false
            if (brand_page_sections != other.brand_page_sections) return false

            return true
        }

        /**
         * Hashes exactly the fields compared in equals, so equal pages hash alike. A null field
         * contributes 0, and Int arithmetic wraps on overflow.
         */
        override fun hashCode(): Int {
            var h = __typename.hashCode()
            h = h * 31 + (title?.hashCode() ?: 0)
            h = h * 31 + brand_id.hashCode()
            h = h * 31 + (desktop_header_image?.hashCode() ?: 0)
            h = h * 31 + (mobile_header_image?.hashCode() ?: 0)
            h = h * 31 + (min_android_version?.hashCode() ?: 0)
            h = h * 31 + brand_page_sections.hashCode()
            return h
        }

        override fun toString(): String {
            return "Enhanced_brand_page(__typename=$__typename, title=$title, brand_id=$brand_id, desktop_header_image=$desktop_header_image, mobile_header_image=$mobile_header_image, min_android_version=$min_android_version, brand_page_sections=$brand_page_sections)"
        }

        companion object {

            /**
             * The fourth argument is false exactly for the properties that are non-null in Kotlin,
             * and true for the nullable ones. Keep the two in step when a field changes.
             */
            private val RESPONSE_FIELDS = arrayOf(
                    s.i("__typename", "__typename", null, false, null),
                    s.i("title", "title", null, true, null),
                    s.b("brand_id", "brand_id", null, false, CustomType.ID, null),
                    s.h("desktop_header_image", "desktop_header_image", null, true, null),
                    s.h("mobile_header_image", "mobile_header_image", null, true, null),
                    s.i("min_android_version", "min_android_version", null, true, null),
                    s.g("brand_page_sections", "brand_page_sections", null, false,  null))

            /**
             * Throws NullPointerException when __typename, brand_id or the sections list comes
             * back null. A missing title, header images or min_android_version yields null
             * instead.
             */
            fun map(reader: l0.b.a.h.w.o): EnhancedBrandPage {
                return EnhancedBrandPage(
                        reader.j(RESPONSE_FIELDS[0])!!,
                        reader.j(RESPONSE_FIELDS[1]),
                        reader.c(RESPONSE_FIELDS[2] as s.d)!! as String,
                        reader.d(RESPONSE_FIELDS[3]) { reader -> DesktopHeaderImage.map(reader) },
                        reader.d(RESPONSE_FIELDS[4]) { reader -> MobileHeaderImage.map(reader) },
                        reader.j(RESPONSE_FIELDS[5]),
                        reader.k(RESPONSE_FIELDS[6]) { reader -> reader.b { reader -> BrandPageSection.map(reader) } }!!.map { it!! })
            }

        }

    }

    /**
     * Has the same shape as MobileHeaderImage but is a separate class. The `is` check in equals
     * means the two never compare equal, even with the same url.
     */
    class DesktopHeaderImage(

            val __typename: String,

            val url: String?
    ) {


        fun marshaller(): n {
            return object : n {
                override fun a(writer: l0.b.a.h.w.p) {
                    writer.f(RESPONSE_FIELDS[0], __typename)
                    writer.f(RESPONSE_FIELDS[1], url)
                }
            }
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is DesktopHeaderImage) return false
            if (__typename != other.__typename) return false
            if (url != other.url) return false

            return true
        }

        /**
         * With __typename hashing to 2 and url to 3, h = 2 * 31 + 3 = 65. With url null, h is just
         * the __typename hash times 31.
         */
        override fun hashCode(): Int {
            var h = __typename.hashCode()
            h = h * 31 + (url?.hashCode() ?: 0)
            return h
        }

        override fun toString(): String {
            return "Desktop_header_image(__typename=$__typename, url=$url)"
        }

        companion object {

            private val RESPONSE_FIELDS = arrayOf(
                    s.i("__typename", "__typename", null, false, null),
                    s.i("url", "url", null, true, null))

            fun map(reader: l0.b.a.h.w.o): DesktopHeaderImage {
                return DesktopHeaderImage(
                        reader.j(RESPONSE_FIELDS[0])!!,
                        reader.j(RESPONSE_FIELDS[1]))
            }

        }

    }

    class MobileHeaderImage(

            val __typename: String,

            val url: String?
    ) {


        fun marshaller(): n {
            return object : n {
                override fun a(writer: l0.b.a.h.w.p) {
                    writer.f(RESPONSE_FIELDS[0], __typename)
                    writer.f(RESPONSE_FIELDS[1], url)
                }
            }
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is MobileHeaderImage) return false
            if (__typename != other.__typename) return false
            if (url != other.url) return false

            return true
        }

        override fun hashCode(): Int {
            var h = __typename.hashCode()
            h = h * 31 + (url?.hashCode() ?: 0)
            return h
        }

        override fun toString(): String {
            return "Mobile_header_image(__typename=$__typename, url=$url)"
        }

        companion object {

            private val RESPONSE_FIELDS = arrayOf(
                    s.i("__typename", "__typename", null, false, null),
                    s.i("url", "url", null, true, null))

            fun map(reader: l0.b.a.h.w.o): MobileHeaderImage {
                return MobileHeaderImage(
                        reader.j(RESPONSE_FIELDS[0])!!,
                        reader.j(RESPONSE_FIELDS[1]))
            }

        }

    }

    /**
     * One entry of brand_page_sections. Its concrete content lives in whichever Fragments property
     * matches the section's type.
     */
    class BrandPageSection(

            val __typename: String,

            val fragments: Fragments
    ) {


        fun marshaller(): n {
            return object : n {
                override fun a(writer: l0.b.a.h.w.p) {
                    writer.f(RESPONSE_FIELDS[0], __typename)
                    // Fragments write into this same writer, so their fields sit next to
                    // __typename rather than in a nested object. This mirrors the spreads in
                    // QUERY_DOCUMENT.
                    fragments.marshaller().a(writer)
                }
            }
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is BrandPageSection) return false
            if (__typename != other.__typename) return false
            if (fragments != other.fragments) return false

            return true
        }

        override fun hashCode(): Int {
            var h = __typename.hashCode()
            h = h * 31 + fragments.hashCode()
            return h
        }

        override fun toString(): String {
            return "Brand_page_section(__typename=$__typename, fragments=$fragments)"
        }

        companion object {

            private val RESPONSE_FIELDS = arrayOf(
                    s.i("__typename", "__typename", null, false, null),
                    s.i("__typename", "__typename", null, false, null))

            /**
             * Fragments.map receives the same reader, so every fragment reads from this section
             * object itself.
             */
            fun map(reader: l0.b.a.h.w.o): BrandPageSection {
                return BrandPageSection(
                        reader.j(RESPONSE_FIELDS[0])!!,
                        Fragments.map(reader))
            }

        }

        /**
         * One nullable property per fragment spread in QUERY_DOCUMENT. Adding a section type means
         * adding it here, to RESPONSE_FIELDS, to map, to the marshaller, and to the query text.
         */
        class Fragments(

                val brandFeaturedProductSectionParts: BrandFeaturedProductSectionParts?,

                val brandEmailCaptureSectionParts: BrandEmailCaptureSectionParts?,

                val brandFeaturedContentSectionParts: BrandFeaturedContentSectionParts?,

                val brandRecipeSectionParts: BrandRecipeSectionParts?,

                val brandPhotoGallerySectionParts: BrandPhotoGallerySectionParts?,

                val brandParagraphSectionParts: BrandParagraphSectionParts?,

                val brandScrollerSectionParts: BrandScrollerSectionParts?
        ) {


            fun marshaller(): n {
                return object : n {
                    override fun a(writer: l0.b.a.h.w.p) {
                        // Written in the same order as map reads them and as the properties are
                        // declared.
                        writer.g(brandFeaturedProductSectionParts?.marshaller())
                        writer.g(brandEmailCaptureSectionParts?.marshaller())
                        writer.g(brandFeaturedContentSectionParts?.marshaller())
                        writer.g(brandRecipeSectionParts?.marshaller())
                        writer.g(brandPhotoGallerySectionParts?.marshaller())
                        writer.g(brandParagraphSectionParts?.marshaller())
                        writer.g(brandScrollerSectionParts?.marshaller())
                    }
                }
            }

            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is Fragments) return false
                if (brandFeaturedProductSectionParts != other.brandFeaturedProductSectionParts) return false
                if (brandEmailCaptureSectionParts != other.brandEmailCaptureSectionParts) return false
                if (brandFeaturedContentSectionParts != other.brandFeaturedContentSectionParts) return false
                if (brandRecipeSectionParts != other.brandRecipeSectionParts) return false
                if (brandPhotoGallerySectionParts != other.brandPhotoGallerySectionParts) return false
                if (brandParagraphSectionParts != other.brandParagraphSectionParts) return false
                if (brandScrollerSectionParts != other.brandScrollerSectionParts) return false

                return true
            }

            /**
             * When all seven fragments are null the result is 0.
             */
            override fun hashCode(): Int {
                var h = (brandFeaturedProductSectionParts?.hashCode() ?: 0)
                h = h * 31 + (brandEmailCaptureSectionParts?.hashCode() ?: 0)
                h = h * 31 + (brandFeaturedContentSectionParts?.hashCode() ?: 0)
                h = h * 31 + (brandRecipeSectionParts?.hashCode() ?: 0)
                h = h * 31 + (brandPhotoGallerySectionParts?.hashCode() ?: 0)
                h = h * 31 + (brandParagraphSectionParts?.hashCode() ?: 0)
                h = h * 31 + (brandScrollerSectionParts?.hashCode() ?: 0)
                return h
            }

            override fun toString(): String {
                return "Fragments(brandFeaturedProductSectionParts=$brandFeaturedProductSectionParts, brandEmailCaptureSectionParts=$brandEmailCaptureSectionParts, brandFeaturedContentSectionParts=$brandFeaturedContentSectionParts, brandRecipeSectionParts=$brandRecipeSectionParts, brandPhotoGallerySectionParts=$brandPhotoGallerySectionParts, brandParagraphSectionParts=$brandParagraphSectionParts, brandScrollerSectionParts=$brandScrollerSectionParts)"
            }

            companion object {

                // One fragment field per section type, each with its own type condition
                private val RESPONSE_FIELDS = arrayOf(
                        s.e("__typename", "__typename", listOf(
                                s.c.a(arrayOf("BrandFeaturedProductSection")))),

                        s.e("__typename", "__typename", listOf(
                                s.c.a(arrayOf("BrandEmailCaptureSection")))),

                        s.e("__typename", "__typename", listOf(
                                s.c.a(arrayOf("BrandFeaturedContentSection")))),

                        s.e("__typename", "__typename", listOf(
                                s.c.a(arrayOf("BrandRecipeSection")))),

                        s.e("__typename", "__typename", listOf(
                                s.c.a(arrayOf("BrandPhotoGallerySection")))),

                        s.e("__typename", "__typename", listOf(
                                s.c.a(arrayOf("BrandParagraphSection")))),

                        s.e("__typename", "__typename", listOf(
                                s.c.a(arrayOf("BrandScrollerSection")))))

                /**
                 * Each type name in RESPONSE_FIELDS must match the `on` type of the corresponding
                 * fragment in QUERY_DOCUMENT.
                 */
                fun map(reader: l0.b.a.h.w.o): Fragments {
                    return Fragments(
                            reader.b(RESPONSE_FIELDS[0]) { reader -> BrandFeaturedProductSectionParts.map(reader) },
                            reader.b(RESPONSE_FIELDS[1]) { reader -> BrandEmailCaptureSectionParts.map(reader) },
                            reader.b(RESPONSE_FIELDS[2]) { reader -> BrandFeaturedContentSectionParts.map(reader) },
                            reader.b(RESPONSE_FIELDS[3]) { reader -> BrandRecipeSectionParts.map(reader) },
                            reader.b(RESPONSE_FIELDS[4]) { reader -> BrandPhotoGallerySectionParts.map(reader) },
                            reader.b(RESPONSE_FIELDS[5]) { reader -> BrandParagraphSectionParts.map(reader) },
                            reader.b(RESPONSE_FIELDS[6]) { reader -> BrandScrollerSectionParts.map(reader) })
                }

            }

        }

    }

    /**
     * Root of the response. A null page is allowed here and hashes to 0.
     */
    class Data(

            val enhancedBrandPage: EnhancedBrandPage?
    ) : o.b {


        override fun marshaller(): n {
            return object : n {
                override fun a(writer: l0.b.a.h.w.p) {
                    writer.c(RESPONSE_FIELDS[0], enhancedBrandPage?.marshaller())
                }
            }
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Data) return false
            if (enhancedBrandPage != other.enhancedBrandPage) return false

            return true
        }

        override fun hashCode(): Int {
            return enhancedBrandPage?.hashCode() ?: 0
        }

        override fun toString(): String {
            return "Data(enhanced_brand_page=$enhancedBrandPage)"
        }

        companion object {

            // The brand_id argument is bound to the query variable of the same name
            private val RESPONSE_FIELDS = arrayOf(
                    s.h("enhanced_brand_page", "enhanced_brand_page",
                            mapOf<String, Any>(
                                    "brand_id" to mapOf<String, Any>(
                                            "kind" to "Variable",
                                            "variableName" to "brand_id")), true, null))

            /**
             * When enhanced_brand_page is absent this returns Data with a null page rather than
             * throwing.
             */
            fun map(reader: l0.b.a.h.w.o): Data {
                return Data(
                        reader.d(RESPONSE_FIELDS[0]) { reader -> EnhancedBrandPage.map(reader) })
            }

        }

    }

    /**
     * Equality and hashCode use only brand_id, so two queries for the same brand are
     * interchangeable as map keys.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BrandPageQuery) {
            return false
        }
        return brand_id == other.brand_id
    }

    override fun hashCode(): Int {
        return brand_id.hashCode()
    }

    override fun toString(): String {
        return "BrandPageQuery(brand_id=$brand_id)"
    }

    /**
     * Marked transient, so Java serialization of the query leaves this field out.
     */
    @Transient
    private val variables = object : o.c {
        override fun c(): Map<String, Any> {
            // Builds a fresh mutable map on every call, so changes a caller makes to one result
            // don't reach later calls.
            val result = mutableMapOf<String, Any>()
            // This key has to match the variableName in Data.RESPONSE_FIELDS and the $brand_id
            // declared in QUERY_DOCUMENT. Renaming only one of them leaves the argument unbound.
            result["brand_id"] = brand_id
            return result
        }

        override fun b(): l0.b.a.h.w.f = object : l0.b.a.h.w.f {
            override fun marshal(writer: l0.b.a.h.w.g) {
                // Written with the same CustomType.ID used for brand_id in EnhancedBrandPage,
                // matching the ID! declared on the query.
                writer.d("brand_id", CustomType.ID, brand_id)
            }
        }
    }

    companion object Companion {

        /**
         * Each selection set here matches the RESPONSE_FIELDS of its class, field for field.
         * brand_id is declared ID!, which matches the non-null constructor parameter.
         */
        private val QUERY_DOCUMENT: String = k.a(
                """query BrandPage(${'$'}brand_id: ID!) {
  enhanced_brand_page(brand_id: ${'$'}brand_id) {
    __typename
    title
    brand_id
    desktop_header_image {
      __typename
      url
    }
    mobile_header_image {
      __typename
      url
    }
    min_android_version
    brand_page_sections {
      __typename
      ...BrandFeaturedProductSectionParts
      ...BrandEmailCaptureSectionParts
      ...BrandFeaturedContentSectionParts
      ...BrandRecipeSectionParts
      ...BrandPhotoGallerySectionParts
      ...BrandParagraphSectionParts
      ...BrandScrollerSectionParts
    }
  }
}
fragment BrandFeaturedProductSectionParts on BrandFeaturedProductSection {
  __typename
  title
  catalog_item_id
  product_description
  product_subtitle
}
fragment BrandEmailCaptureSectionParts on BrandEmailCaptureSection {
  __typename
  title
  image {
    __typename
    url
  }
  main_copy
  sub_copy
  legal_copy
}
fragment BrandFeaturedContentSectionParts on BrandFeaturedContentSection {
  __typename
  title
  type
  video
  image {
    __typename
    url
  }
  main_copy
  sub_copy
}
fragment BrandRecipeSectionParts on BrandRecipeSection {
  __typename
  title
  recipe_name
  recipe_description
  image {
    __typename
    url
  }
  ingredient_list
  directions
}
fragment BrandPhotoGallerySectionParts on BrandPhotoGallerySection {
  __typename
  title
  layout
  image_1 {
    __typename
    url
  }
  image_2 {
    __typename
    url
  }
  image_3 {
    __typename
    url
  }
}
fragment BrandParagraphSectionParts on BrandParagraphSection {
  __typename
  paragraph1
  paragraph2
}
fragment BrandScrollerSectionParts on BrandScrollerSection {
  __typename
  header
}""")

        /**
         * Must equal the operation name in QUERY_DOCUMENT, "query BrandPage".
         */
        private val OPERATION_NAME: p = object : p {
            override fun name(): String {
                return "BrandPage"
            }
        }

    }

}
