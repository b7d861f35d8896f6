/*
 * Defines a GraphQL query that takes one category id and returns a list of categories, each with
 * an integer id and a title, and maps between the JSON response and Kotlin data classes. The
 * category_id constructor value feeds a variables object, which writes it into the request body as
 * an ID scalar and also exposes it as a map. The popular_categories response field binds its
 * argument to that same variable name. Parsing runs from parse through
 * SimpleOperationResponseParser into responseFieldMapper, then Data.map, which maps each element
 * with Popular_category.map; the marshallers write the same fields back in FIELDS order.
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
import com.apollographql.apollo.api.internal.ResponseWriter
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser
import com.zennetra.content.type.CustomType
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * As a data class, two queries with the same category_id are equal and share a hashCode; the id is
 * a String here even though the returned category_id is read as an Int.
 */
data class PopularCategoriesQuery(val category_id: String) : Query<PopularCategoriesQuery.Data, PopularCategoriesQuery.Data, Operation.Variables> {

    @Transient
    private val variables: Operation.Variables = object : Operation.Variables() {
        override fun marshaller(): InputFieldMarshaller = object : InputFieldMarshaller {
            override fun marshal(writer: InputFieldWriter) {
                // Written as CustomType.ID so the scalar adapters encode the String, matching the
                // $category_id: ID! declaration in QUERY_DOCUMENT.
                writer.writeCustom("category_id", CustomType.ID, category_id)
            }
        }

        // Builds a fresh map on each call with category_id as its only entry.
        override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
            put("category_id", category_id)
        }
    }

    override fun composeRequestBody(autoPersistQueries: Boolean, withQueryDocument: Boolean, scalarTypeAdapters: ScalarTypeAdapters): ByteString =
        OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters)

    override fun wrapData(data: Data?): Data? = data

    /**
     * Constant, independent of category_id and of QUERY_DOCUMENT's text.
     */
    override fun operationId(): String="9c98d6afe71cac4b8e53f4e1ec4f78a5e912c7df2347ae73b1e1399a7ebb6a6f"

    override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
        SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)
    override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
        parse(Buffer().write(byteString), scalarTypeAdapters)
    override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)
    override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)
    override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
        OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters)
    override fun composeRequestBody(): ByteString = composeRequestBody(ScalarTypeAdapters.DEFAULT)

    override fun name(): OperationName = OPERATION_NAME

    override fun queryDocument(): String = QUERY_DOCUMENT

    /**
     * Returns the same variables instance on every call.
     */
    override fun variables(): Operation.Variables = variables

    override fun responseFieldMapper(): ResponseFieldMapper<Data> {
        return object : ResponseFieldMapper<Data> {
            override fun map(responseReader: ResponseReader): Data {
                return Data.map(responseReader)
            }
        }
    }

    /**
     * One list element; all three fields are required, so map throws if any of them is null.
     */
    data class Popular_category(
        val __typename:String,
        val category_id:Int,
        val title:String
    ){
        fun marshaller(): ResponseFieldMarshaller = object: ResponseFieldMarshaller {
            override fun marshal(writer: ResponseWriter) {
                writer.writeString(Popular_category.FIELDS[0], __typename)
                writer.writeInt(Popular_category.FIELDS[1], category_id)
                writer.writeString(Popular_category.FIELDS[2], title)
            }
        }
        companion object {
            private val FIELDS = arrayOf(
                    ResponseField.forString("__typename", "__typename", null, false, null),
                    ResponseField.forInt("category_id", "category_id", null, false, null),
                    ResponseField.forString("title", "title", null, false, null)
            )
            fun map(reader: ResponseReader): Popular_category {
                val __typename = reader.readString(FIELDS[0])!!
                // readInt gives a nullable Int; !! turns a null or missing category_id into a
                // NullPointerException.
                val category_id = reader.readInt(FIELDS[1])!!
                val title = reader.readString(FIELDS[2])!!
                return Popular_category(
                        __typename,
                        category_id,
                        title
                )
            }
        }
    }

    data class Data(
        val popular_categories:List<Popular_category>
    ):Operation.Data{

        companion object {
            /**
             * The argument map marks category_id as a Variable named category_id, which ties this
             * field to the key put into valueMap, so both names have to stay equal.
             */
            private val FIELDS = arrayOf(
                ResponseField.forList("popular_categories", "popular_categories", mapOf("category_id" to mapOf("kind" to "Variable", "variableName" to "category_id")), false, null)
            )
            fun map(reader: ResponseReader): Data {
                // Each item is read as an object and mapped through Popular_category.map; the list
                // and every element are then forced non-null, so a null anywhere fails the whole
                // parse, while an empty list gives an empty popular_categories.
                val popular_categories = reader.readList(FIELDS[0]) { it.readObject { reader ->
                    Popular_category.map(reader)
                } }!!.map { it!! }
                return Data(
                        popular_categories
                )
            }
        }
        override fun marshaller(): ResponseFieldMarshaller = object: ResponseFieldMarshaller {
            override fun marshal(writer: ResponseWriter) {
                // Each element writes itself through its own marshaller, in list order.
                writer.writeList(Data.FIELDS[0], popular_categories) { value, listItemWriter ->
                    value?.forEach { value ->
                        listItemWriter.writeObject(value.marshaller())
                    }
                }
            }
        }
    }
    companion object Companion{
        /**
         * The dollar signs are escaped so Kotlin does not treat $category_id as string
         * interpolation and the text keeps the GraphQL variable reference.
         */
        private val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
            "query PopularCategories(\$category_id: ID!) {\n" +
                    "  popular_categories(category_id: \$category_id) {\n" +
                    "    __typename\n" +
                    "    category_id\n" +
                    "    title\n" +
                    "  }\n" +
                    "}"
        )
        /**
         * Name returned by name(); it matches the operation name in QUERY_DOCUMENT.
         */
        private val OPERATION_NAME = object : OperationName {
            override fun name(): String = "PopularCategories"
        }
    }
}
