/*
 * Defines the BrandPage GraphQL query for Apollo. It holds the brand_id variable, supplies the
 * minified query document and operation name, and turns a JSON response into a tree of Data,
 * EnhancedBrandPage, header image and section objects. Parsing flows from parse through
 * SimpleOperationResponseParser into responseFieldMapper, which calls Data.map, then
 * EnhancedBrandPage.map, and down into each nested map. The marshaller methods walk the same tree
 * back out to a ResponseWriter. Each nested class keeps a private RESPONSE_FIELDS array whose
 * indices are shared by its map and its marshaller, so the order of entries, reads and writes must
 * stay in step.
 */
package app.pelretro

import app.brand.fragment.BrandEmailCaptureSectionParts
import app.brand.fragment.BrandFeaturedContentSectionParts
import app.brand.fragment.BrandFeaturedProductSectionParts
import app.brand.fragment.BrandParagraphSectionParts
import app.brand.fragment.BrandPhotoGallerySectionParts
import app.brand.fragment.BrandRecipeSectionParts
import app.brand.fragment.BrandScrollerSectionParts
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ScalarTypeAdapters
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer
import com.apollographql.apollo.api.internal.QueryDocumentMinifier
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.apollographql.apollo.api.internal.ResponseWriter
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser
import com.zennetra.content.type.CustomType
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * Equality, hashing and toString depend only on brand_id, so two instances built with the same
 * brand_id compare equal. The variables object reads brand_id from this instance each time it is
 * asked.
 */
class BrandPageQuery(val brand_id: String) : Query<BrandPageQuery.Data, BrandPageQuery.Data, Operation.Variables> {

    /**
     * Returns the same fixed id string on every call; it does not depend on brand_id.
     */
    override fun operationId(): String = "520a039af189d2018595b58628e104e1db2c8469f7b7a943b5ce5034f043521c"
    override fun queryDocument(): String = QUERY_DOCUMENT
    /**
     * Delegates to Apollo's parser, which reads the JSON and hands the data object to
     * responseFieldMapper, so the result tree is built by Data.map.
     */
    override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
        SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)
    /**
     * Copies the bytes into a fresh okio Buffer so that the BufferedSource overload does the
     * parsing.
     */
    override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
        parse(Buffer().write(byteString), scalarTypeAdapters)
    /**
     * Both single-argument overloads fall back to ScalarTypeAdapters.DEFAULT.
     */
    override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)
    override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)
    /**
     * Composes a body with auto-persisted queries off and the full query document included; the
     * three-argument overload lets callers choose both flags.
     */
    override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
        OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters)
    override fun composeRequestBody(): ByteString = composeRequestBody(ScalarTypeAdapters.DEFAULT)

    override fun name(): OperationName = OPERATION_NAME
    /**
     * Builds a new mapper on each call. It only forwards to Data.map, so all field reading lives
     * in the nested companions.
     */
    override fun responseFieldMapper(): ResponseFieldMapper<Data> = object : ResponseFieldMapper<Data> {
        override fun map(responseReader: ResponseReader): Data {
            return Data.map(responseReader)
        }
    }
    /**
     * Data is returned as is, because the query's data type and its wrapped type are the same
     * class.
     */
    override fun wrapData(data: Data?): Data? = data
    /**
     * Returns the single transient Variables object, which reads brand_id live from this query.
     */
    override fun variables(): Operation.Variables = variables
    override fun composeRequestBody(autoPersistQueries: Boolean, withQueryDocument: Boolean, scalarTypeAdapters: ScalarTypeAdapters): ByteString {
        return OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters)
    }

    /**
     * Holds the enhanced_brand_page object. __typename, brand_id and the section list are
     * non-null, and the !! calls in map enforce this; the other fields may be null.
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
         * Writes each field with the same index it has in RESPONSE_FIELDS. A new field therefore
         * needs an entry there, a write here and a read in map, all at the same index.
         */
        fun marshaller(): ResponseFieldMarshaller {
            return object : ResponseFieldMarshaller {
                override fun marshal(writer: ResponseWriter) {
                    writer.writeString(RESPONSE_FIELDS[0], __typename)
                    writer.writeString(RESPONSE_FIELDS[1], title)
                    // The cast only succeeds while RESPONSE_FIELDS[2] is an ResponseField.CustomTypeField. map relies on the
                    // same cast to read brand_id.
                    writer.writeCustom(RESPONSE_FIELDS[2] as ResponseField.CustomTypeField, brand_id)
                    // A null header image passes a null marshaller to writeObject for that field.
                    writer.writeObject(RESPONSE_FIELDS[3], desktop_header_image?.marshaller())
                    writer.writeObject(RESPONSE_FIELDS[4], mobile_header_image?.marshaller())
                    writer.writeString(RESPONSE_FIELDS[5], min_android_version)
                    // Each section writes itself through its own marshaller, which in turn writes
                    // __typename and its fragments. The null check is on the lambda's parameter;
                    // brand_page_sections itself is non-null.
                    writer.writeList(RESPONSE_FIELDS[6], brand_page_sections) { items, listItemWriter ->
                        if (items != null) {
                            for (item in items) {
                                listItemWriter.writeObject(item.marshaller())
                            }
                        }
                    }
                }
            }
        }

        /**
         * Compares every constructor field in turn and returns at the first mismatch. Nested
         * objects and the section list are compared through their own equals.
         */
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
         * Folds each field with the multiply-by-31 step and treats a null field as 0, so equal
         * pages give equal hashes. Example: a __typename hash of 7 and a null title give 7*31+0 =
         * 217 before brand_id is added.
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
             * The boolean in each entry marks the field as optional. __typename, brand_id and
             * brand_page_sections are false, which matches the non-null properties; the rest are
             * true. brand_id uses CustomType.ID, so it is read and written through the custom-type
             * path and the cast.
             */
            private val RESPONSE_FIELDS = arrayOf(
                    ResponseField.forString("__typename", "__typename", null, false, null),
                    ResponseField.forString("title", "title", null, true, null),
                    ResponseField.forCustomType("brand_id", "brand_id", null, false, CustomType.ID, null),
                    ResponseField.forObject("desktop_header_image", "desktop_header_image", null, true, null),
                    ResponseField.forObject("mobile_header_image", "mobile_header_image", null, true, null),
                    ResponseField.forString("min_android_version", "min_android_version", null, true, null),
                    ResponseField.forList("brand_page_sections", "brand_page_sections", null, false,  null))

            /**
             * Reads each field by index. The !! on __typename, brand_id, the list and each list
             * item throws NullPointerException when the response has null there, so one null
             * section makes the whole page fail instead of being dropped. Nested objects are built
             * by the nested map functions through readObject.
             */
            fun map(reader: ResponseReader): EnhancedBrandPage {
                return EnhancedBrandPage(
                        reader.readString(RESPONSE_FIELDS[0])!!,
                        reader.readString(RESPONSE_FIELDS[1]),
                        reader.readCustomType<String>(RESPONSE_FIELDS[2] as ResponseField.CustomTypeField)!! as String,
                        reader.readObject(RESPONSE_FIELDS[3]) { reader -> DesktopHeaderImage.map(reader) },
                        reader.readObject(RESPONSE_FIELDS[4]) { reader -> MobileHeaderImage.map(reader) },
                        reader.readString(RESPONSE_FIELDS[5]),
                        reader.readList(RESPONSE_FIELDS[6]) { reader -> reader.readObject { reader -> BrandPageSection.map(reader) } }!!.map { it!! })
            }

        }

    }

    /**
     * Holds the desktop header image's __typename and nullable url. equals accepts only another
     * DesktopHeaderImage, so it never equals a MobileHeaderImage that has the same values.
     */
    class DesktopHeaderImage(

            val __typename: String,

            val url: String?
    ) {


        fun marshaller(): ResponseFieldMarshaller {
            return object : ResponseFieldMarshaller {
                override fun marshal(writer: ResponseWriter) {
                    writer.writeString(RESPONSE_FIELDS[0], __typename)
                    writer.writeString(RESPONSE_FIELDS[1], url)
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
         * A null url adds 0. Example: for a __typename hash of 10 and a null url, h is 10*31+0 =
         * 310.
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
                    ResponseField.forString("__typename", "__typename", null, false, null),
                    ResponseField.forString("url", "url", null, true, null))

            /**
             * Throws NullPointerException if __typename is null or missing; url may be null.
             */
            fun map(reader: ResponseReader): DesktopHeaderImage {
                return DesktopHeaderImage(
                        reader.readString(RESPONSE_FIELDS[0])!!,
                        reader.readString(RESPONSE_FIELDS[1]))
            }

        }

    }

    /**
     * Has the same layout and rules as DesktopHeaderImage but is read from mobile_header_image;
     * equals accepts only another MobileHeaderImage.
     */
    class MobileHeaderImage(

            val __typename: String,

            val url: String?
    ) {


        fun marshaller(): ResponseFieldMarshaller {
            return object : ResponseFieldMarshaller {
                override fun marshal(writer: ResponseWriter) {
                    writer.writeString(RESPONSE_FIELDS[0], __typename)
                    writer.writeString(RESPONSE_FIELDS[1], url)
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
                    ResponseField.forString("__typename", "__typename", null, false, null),
                    ResponseField.forString("url", "url", null, true, null))

            /**
             * Reads __typename (required) and url (nullable) by their indices in RESPONSE_FIELDS.
             */
            fun map(reader: ResponseReader): MobileHeaderImage {
                return MobileHeaderImage(
                        reader.readString(RESPONSE_FIELDS[0])!!,
                        reader.readString(RESPONSE_FIELDS[1]))
            }

        }

    }

    /**
     * One entry of brand_page_sections: its concrete __typename plus a Fragments object that is
     * read from the same position in the response.
     */
    class BrandPageSection(

            val __typename: String,

            val fragments: Fragments
    ) {


        /**
         * Writes __typename, then lets Fragments write into the same writer, so fragment fields
         * land at the section's level rather than in a nested object.
         */
        fun marshaller(): ResponseFieldMarshaller {
            return object : ResponseFieldMarshaller {
                override fun marshal(writer: ResponseWriter) {
                    writer.writeString(RESPONSE_FIELDS[0], __typename)
                    fragments.marshaller().marshal(writer)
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

            /**
             * map reads __typename through the first entry.
             */
            private val RESPONSE_FIELDS = arrayOf(
                    ResponseField.forString("__typename", "__typename", null, false, null),
                    ResponseField.forString("__typename", "__typename", null, false, null))

            /**
             * Fragments.map reads from the same reader rather than from a sub-object, because
             * fragment fields sit beside __typename in the section's JSON.
             */
            fun map(reader: ResponseReader): BrandPageSection {
                return BrandPageSection(
                        reader.readString(RESPONSE_FIELDS[0])!!,
                        Fragments.map(reader))
            }

        }

        /**
         * Has seven nullable slots, one for each section fragment spread in the query document.
         * Which slots are filled depends on matching the section's __typename against the type
         * conditions in RESPONSE_FIELDS.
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


            /**
             * Writes the slots in the same order as RESPONSE_FIELDS; an empty slot passes null to
             * writeFragment.
             */
            fun marshaller(): ResponseFieldMarshaller {
                return object : ResponseFieldMarshaller {
                    override fun marshal(writer: ResponseWriter) {
                        writer.writeFragment(brandFeaturedProductSectionParts?.marshaller())
                        writer.writeFragment(brandEmailCaptureSectionParts?.marshaller())
                        writer.writeFragment(brandFeaturedContentSectionParts?.marshaller())
                        writer.writeFragment(brandRecipeSectionParts?.marshaller())
                        writer.writeFragment(brandPhotoGallerySectionParts?.marshaller())
                        writer.writeFragment(brandParagraphSectionParts?.marshaller())
                        writer.writeFragment(brandScrollerSectionParts?.marshaller())
                    }
                }
            }

            /**
             * Two Fragments are equal only when every slot matches; with Kotlin's ==, two nulls
             * count as equal.
             */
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
             * Starts from the first slot rather than from a __typename. Example: if only the last
             * slot is filled and its hash is 5, every earlier step stays 0 and h ends as 5.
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
                        ResponseField.forFragment("__typename", "__typename", listOf(
                                ResponseField.Condition.typeCondition(arrayOf("BrandFeaturedProductSection")))),

                        ResponseField.forFragment("__typename", "__typename", listOf(
                                ResponseField.Condition.typeCondition(arrayOf("BrandEmailCaptureSection")))),

                        ResponseField.forFragment("__typename", "__typename", listOf(
                                ResponseField.Condition.typeCondition(arrayOf("BrandFeaturedContentSection")))),

                        ResponseField.forFragment("__typename", "__typename", listOf(
                                ResponseField.Condition.typeCondition(arrayOf("BrandRecipeSection")))),

                        ResponseField.forFragment("__typename", "__typename", listOf(
                                ResponseField.Condition.typeCondition(arrayOf("BrandPhotoGallerySection")))),

                        ResponseField.forFragment("__typename", "__typename", listOf(
                                ResponseField.Condition.typeCondition(arrayOf("BrandParagraphSection")))),

                        ResponseField.forFragment("__typename", "__typename", listOf(
                                ResponseField.Condition.typeCondition(arrayOf("BrandScrollerSection")))))

                /**
                 * Each slot calls readFragment with its own type condition. A slot whose condition
                 * does not list the section's __typename comes back null, so a BrandRecipeSection
                 * fills only the recipe slot. The factories differ per fragment type (parse, map
                 * or constructor), and all of them read from the section's reader.
                 */
                fun map(reader: ResponseReader): Fragments {
                    return Fragments(
                            reader.readFragment(RESPONSE_FIELDS[0]) { reader -> BrandFeaturedProductSectionParts.parse(reader) },
                            reader.readFragment(RESPONSE_FIELDS[1]) { reader -> BrandEmailCaptureSectionParts.map(reader) },
                            reader.readFragment(RESPONSE_FIELDS[2]) { reader -> BrandFeaturedContentSectionParts.parse(reader) },
                            reader.readFragment(RESPONSE_FIELDS[3]) { reader -> BrandRecipeSectionParts(reader) },
                            reader.readFragment(RESPONSE_FIELDS[4]) { reader -> BrandPhotoGallerySectionParts(reader) },
                            reader.readFragment(RESPONSE_FIELDS[5]) { reader -> BrandParagraphSectionParts.parse(reader) },
                            reader.readFragment(RESPONSE_FIELDS[6]) { reader -> BrandScrollerSectionParts(reader) })
                }

            }

        }

    }

    /**
     * Root of the response. enhancedBrandPage is null when enhanced_brand_page is null in the
     * response, since that field is marked optional.
     */
    class Data(

            val enhancedBrandPage: EnhancedBrandPage?
    ) : Operation.Data {


        /**
         * Writes the page under the enhanced_brand_page field, whose argument map ties it to the
         * brand_id variable.
         */
        override fun marshaller(): ResponseFieldMarshaller {
            return object : ResponseFieldMarshaller {
                override fun marshal(writer: ResponseWriter) {
                    writer.writeObject(RESPONSE_FIELDS[0], enhancedBrandPage?.marshaller())
                }
            }
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Data) return false
            if (enhancedBrandPage != other.enhancedBrandPage) return false

            return true
        }

        /**
         * Uses 0 for a missing page, so two Data objects without a page hash the same and compare
         * equal.
         */
        override fun hashCode(): Int {
            return enhancedBrandPage?.hashCode() ?: 0
        }

        override fun toString(): String {
            return "Data(enhanced_brand_page=$enhancedBrandPage)"
        }

        companion object {

            // The brand_id argument is bound to the query variable of the same name
            private val RESPONSE_FIELDS = arrayOf(
                    ResponseField.forObject("enhanced_brand_page", "enhanced_brand_page",
                            mapOf<String, Any>(
                                    "brand_id" to mapOf<String, Any>(
                                            "kind" to "Variable",
                                            "variableName" to "brand_id")), true, null))

            /**
             * Entry point called by responseFieldMapper. It reads the root object and delegates to
             * EnhancedBrandPage.map.
             */
            fun map(reader: ResponseReader): Data {
                return Data(
                        reader.readObject(RESPONSE_FIELDS[0]) { reader -> EnhancedBrandPage.map(reader) })
            }

        }

    }

    /**
     * Instances are equal when their brand_id matches, whatever their identity. Together with
     * hashCode, this lets two queries for the same brand act as the same key in hashed
     * collections.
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

    @Transient
    private val variables = object : Operation.Variables() {
        // Builds a new one-entry map on each call; brand_id is non-null, as the Map<String, Any>
        // type requires.
        override fun valueMap(): Map<String, Any> {
            val result = mutableMapOf<String, Any>()
            result["brand_id"] = brand_id
            return result
        }

        override fun marshaller(): InputFieldMarshaller = object : InputFieldMarshaller {
            override fun marshal(writer: InputFieldWriter) {
                // Writes brand_id as the ID custom type, which matches the ID! type declared for
                // the brand_id variable in the query document.
                writer.writeCustom("brand_id", CustomType.ID, brand_id)
            }
        }
    }

    companion object Companion {

        /**
         * Minified once, when the companion object is initialised. Each ${'$'} piece puts a
         * literal dollar sign into the raw string, where a bare $ would start a Kotlin template.
         * The fragment names spread into brand_page_sections must match the fragment definitions
         * below and the type conditions in Fragments.
         */
        private val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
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
         * Returns BrandPage, the name that follows the query keyword in the document.
         */
        private val OPERATION_NAME: OperationName = object : OperationName {
            override fun name(): String {
                return "BrandPage"
            }
        }

    }

}
