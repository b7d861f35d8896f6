/*
 * Defines a GraphQL query that fetches the popular regions for one category ID and maps the
 * response into typed Kotlin objects through the Apollo runtime. The query holds its single
 * variable and exposes it through an Operation.Variables object. It also supplies the minified
 * document, the operation name and a fixed operation ID for request composition. Parsing goes
 * through SimpleOperationResponseParser with this query, whose responseFieldMapper runs Data.map,
 * which maps each list element with PopularRegion.map. The marshaller methods follow the same path
 * in reverse, each using its own class's FIELDS array by index.
 */
package app.pelretro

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
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser
import com.zennetra.content.type.CustomType
import com.zennetra.content.type.RegionDepth
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * The response type and the wrapped data type are both Data, so wrapData passes its argument
 * through unchanged; equality and hashing depend only on category_id.
 */
class PopularRegionsQuery(val category_id: String) : Query<PopularRegionsQuery.Data, PopularRegionsQuery.Data, Operation.Variables> {

    override fun wrapData(data: Data?) = data

    /**
     * Returns the private variables object declared further down, which reads category_id from
     * this instance.
     */
    override fun variables() = this@PopularRegionsQuery.variables

    override fun composeRequestBody(sendQueryDocument: Boolean, autoPersist: Boolean, scalarTypeAdapters: ScalarTypeAdapters) =
        OperationRequestBodyComposer.compose(this, sendQueryDocument, autoPersist, scalarTypeAdapters)

    override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper { responseReader -> Data.map(responseReader) }

    /**
     * The ByteString overloads and the overloads without adapters all end up here, with
     * ScalarTypeAdapters.DEFAULT supplied when the caller gives no adapters.
     */
    override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
        SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)
    override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
        parse(Buffer().write(byteString), scalarTypeAdapters)
    override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)
    override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)
    /**
     * Passes false for sending the query document and true for auto-persist, so this shortcut
     * differs from the three-flag overload, where the caller chooses both flags.
     */
    override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
        OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters)
    override fun composeRequestBody(): ByteString = composeRequestBody(ScalarTypeAdapters.DEFAULT)

    override fun name() = OPERATION_NAME

    override fun queryDocument() = QUERY_DOCUMENT

    /**
     * Fixed identifier returned for every instance, whatever its category_id.
     */
    override fun operationId() = "d960c32183c3a66e10f0495c090749335b81563515eb6801ddb19ac1fe17ec1e"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PopularRegionsQuery) return false
        if (this.category_id != other.category_id) return false
        return true
    }

    override fun hashCode(): Int {
        return category_id.hashCode()
    }

    override fun toString(): String = "PopularRegionsQuery(category_id=$category_id)"

    /**
     * Top-level response: a non-null list of regions that, after map, holds no null entries.
     */
    class Data(val popular_regions: List<PopularRegion>) : Operation.Data {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Data) return false
            if (this.popular_regions != other.popular_regions) return false
            return true
        }

        override fun hashCode(): Int {
            return popular_regions.hashCode()
        }

        override fun toString(): String = "Data(popular_regions=$popular_regions)"

        override fun marshaller() = ResponseFieldMarshaller {
            // Writes each region as a list item through its own marshaller; the null check on
            // value handles the callback's nullable parameter.
            it.writeList(FIELDS[0], popular_regions) { value, listItemWriter ->
                value?.forEach { region -> listItemWriter.writeObject(region.marshaller()) }
            }
        }

        companion object {
            fun map(reader: ResponseReader): Data {
                // The trailing !! and it!! throw NullPointerException if the list itself or any
                // element is null, so the non-optional flag in FIELDS becomes a hard check at read
                // time.
                val popularRegions = reader.readList(FIELDS[0]) { reader ->
                    reader.readObject { reader -> PopularRegion.map(reader) }
                }!!.map { it!! }
                return Data(popular_regions = popularRegions)
            }

            /**
             * The argument map ties the field's category_id argument to the query variable of the
             * same name, matching popular_regions(category_id: $category_id) in the query
             * document.
             */
            private val FIELDS = arrayOf(
                ResponseField.forList(
                    "popular_regions",
                        "popular_regions",
                        mapOf(
                            "category_id" to mapOf(
                                "kind" to "Variable",
                                "variableName" to "category_id")),
                        false,
                        null
                )
             )
        }
    }

    /**
     * One region in the list; only level is nullable, and it holds an enum value rather than a
     * string.
     */
    class PopularRegion(
        val __typename: String,
        val regionId: Int,
        val title: String,
        val level: RegionDepth?
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is PopularRegion) return false
            if (this.__typename != other.__typename) return false
            if (this.regionId != other.regionId) return false
            if (this.title != other.title) return false
            if (this.level != other.level) return false
            return true
        }

        override fun hashCode(): Int {
            var result = __typename.hashCode()
            // regionId is added as-is because an Int is its own hash; for example, a __typename
            // hash of 1 and a regionId of 7 give 31 * 1 + 7 = 38 before title is folded in.
            result = 31 * result + regionId
            result = 31 * result + title.hashCode()
            result = 31 * result + (level?.hashCode() ?: 0)
            return result
        }

        /**
         * Prints the class as Popular_region, with region_id in snake_case, unlike the Kotlin
         * names.
         */
        override fun toString(): String =
            "Popular_region(__typename=$__typename, region_id=$regionId, title=$title, level=$level)"

        fun marshaller() = ResponseFieldMarshaller {
            it.writeString(FIELDS[0], __typename)
            it.writeInt(FIELDS[1], regionId)
            it.writeString(FIELDS[2], title)
            // Writes the enum back out as its rawValue string, or null when level is absent.
            it.writeString(FIELDS[3], level?.rawValue)
        }

        companion object {
            fun map(reader: ResponseReader): PopularRegion {
                val typename = reader.readString(FIELDS[0])!!
                // region_id and title are declared non-optional, so a missing value throws
                // NullPointerException here through !!.
                val regionId = reader.readInt(FIELDS[1])!!
                val title = reader.readString(FIELDS[2])!!
                val level = reader.readString(FIELDS[3])
                // level is converted only when present; a null string stays null instead of
                // reaching RegionDepth.safeValueOf.
                return PopularRegion(
                    __typename = typename,
                    regionId = regionId,
                    title = title,
                    level = if (level == null) null else RegionDepth.safeValueOf(level)
                )
            }

            /**
             * level is declared with forEnum, but map and marshaller read and write it as a string
             * and convert through RegionDepth.
             */
            private val FIELDS = arrayOf(
                    ResponseField.forString(
                    "__typename",
                    "__typename",
                    null,
                    false,
                    null
               ),
                    ResponseField.forInt(
                    "region_id",
                    "region_id",
                    null,
                    false,
                    null
               ),
                    ResponseField.forString(
                    "title",
                    "title",
                    null,
                    false,
                    null
               ),
                    ResponseField.forEnum(
                    "level",
                    "level",
                    null,
                    true,
                    null
               )
            )
        }
    }

    // Query variables, both as a value map and as marshalled input fields
    @Transient
    private val variables = object : Operation.Variables() {
        // Plain map from variable name to value, keyed by the same name used in QUERY_DOCUMENT.
        override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
            this["category_id"] = this@PopularRegionsQuery.category_id
        }

        override fun marshaller() = object : InputFieldMarshaller {
            override fun marshal(writer: InputFieldWriter) {
                // Writes category_id as the ID custom scalar, matching the ID! type declared for
                // the variable in the query document.
                writer.writeCustom("category_id", CustomType.ID, this@PopularRegionsQuery.category_id)
            }
        }
    }

    companion object {
        /**
         * Minified once when the companion initializes; each ${'$'} produces a literal dollar sign
         * for the GraphQL variable.
         */
        private val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
                "query PopularRegions(${'$'}category_id: ID!) {\n" +
                "  popular_regions(category_id: ${'$'}category_id) {\n" +
                "    __typename\n" +
                "    region_id\n" +
                "    title\n" +
                "    level\n" +
                "  }\n" +
                "}"
        )

        /**
         * Name returned by name(); it matches the operation name PopularRegions in QUERY_DOCUMENT.
         */
        private val OPERATION_NAME = object : OperationName {
            override fun name(): String = "PopularRegions"
        }
    }
}
