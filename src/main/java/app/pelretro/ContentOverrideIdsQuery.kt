/*
 * Defines a GraphQL query with no variables that fetches a list of integer ids plus one nested
 * object holding category ids and a bucket string, and converts between the JSON response and
 * typed Kotlin objects. Request bodies are built by handing this operation to
 * OperationRequestBodyComposer, which reads the minified query document, the operation name and
 * the empty variables. Responses go through SimpleOperationResponseParser into
 * responseFieldMapper, then Data.map, which calls Add_on_items_ids_with_buckets.map for the nested
 * object. Each mapper reads fields by position from its own FIELDS array, and each marshaller
 * writes them back through the same positions.
 */
package app.pelretro

import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ScalarTypeAdapters
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer
import com.apollographql.apollo.api.internal.QueryDocumentMinifier
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.apollographql.apollo.api.internal.ResponseWriter
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * Has no constructor parameters, so every instance sends the same request, and variables() always
 * returns Operation.EMPTY_VARIABLES.
 */
class ContentOverrideIdsQuery : Query<ContentOverrideIdsQuery.Data, ContentOverrideIdsQuery.Data, Operation.Variables> {

    /**
     * Both flags are passed to the composer unchanged; the overloads further down fix them to
     * autoPersistQueries false and withQueryDocument true.
     */
    override fun composeRequestBody(autoPersistQueries: Boolean, withQueryDocument: Boolean, scalarTypeAdapters: ScalarTypeAdapters): ByteString =
        OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters)

    /**
     * Data is both the raw and the wrapped type, so the parsed value is returned as is.
     */
    override fun wrapData(data: Data?): Data? = data

    /**
     * Returned as a constant and not computed from QUERY_DOCUMENT, so editing the query text
     * leaves this value unchanged.
     */
    override fun operationId(): String="80ff2480e179e297200788256ca054f338fd5e080c8f0ae46783aa0d5bc4d4b3"

    override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
        SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)
    /**
     * Wraps the bytes in a fresh okio Buffer so every parse overload ends in the BufferedSource
     * version above.
     */
    override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
        parse(Buffer().write(byteString), scalarTypeAdapters)
    /**
     * Overloads without adapters fall back to ScalarTypeAdapters.DEFAULT.
     */
    override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)
    override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)
    override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
        OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters)
    override fun composeRequestBody(): ByteString = composeRequestBody(ScalarTypeAdapters.DEFAULT)

    override fun name(): OperationName = OPERATION_NAME

    override fun queryDocument(): String = QUERY_DOCUMENT

    override fun variables(): Operation.Variables = Operation.EMPTY_VARIABLES

    /**
     * Returns a new stateless mapper on each call that only delegates to Data.map, the entry point
     * of the nested mapping.
     */
    override fun responseFieldMapper(): ResponseFieldMapper<Data> {
        return object : ResponseFieldMapper<Data> {
            override fun map(responseReader: ResponseReader): Data {
                return Data.map(responseReader)
            }
        }
    }

    /**
     * category_ids and ab_bucket are nullable because their FIELDS entries pass true as the
     * optional flag, while __typename is required.
     */
    data class Add_on_items_ids_with_buckets(
        val __typename:String,
        val category_ids:List<Int>?,
        val ab_bucket:String?
    ){
        /**
         * Writes the fields in the same index order that map reads them; a null category_ids
         * reaches writeList, and the value?. guard skips the loop.
         */
        fun marshaller(): ResponseFieldMarshaller = object: ResponseFieldMarshaller {
            override fun marshal(writer: ResponseWriter) {
                writer.writeString(Add_on_items_ids_with_buckets.FIELDS[0], __typename)
                writer.writeList(Add_on_items_ids_with_buckets.FIELDS[1], category_ids) { value, listItemWriter ->
                    value?.forEach { value ->
                        listItemWriter.writeInt(value)
                    }
                }
                writer.writeString(Add_on_items_ids_with_buckets.FIELDS[2], ab_bucket)
            }
        }
        companion object {
            /**
             * Position matters: map and marshaller address entries by index, so reordering this
             * array changes which key each property is read from and written to.
             */
            private val FIELDS = arrayOf(
                    ResponseField.forString("__typename", "__typename", null, false, null),
                    ResponseField.forList("category_ids", "category_ids", null, true, null),
                    ResponseField.forString("ab_bucket", "ab_bucket", null, true, null)
            )
            fun map(reader: ResponseReader): Add_on_items_ids_with_buckets {
                // __typename is required, so a null from the reader throws a NullPointerException
                // here.
                val __typename = reader.readString(FIELDS[0])!!
                // The ?. keeps a missing list as null, but each element is forced with !!, so a
                // list such as [3, null] throws instead of yielding a List<Int?>.
                val category_ids = reader.readList(FIELDS[1]) { it.readInt() } ?.map {  it -> it!! }
                val ab_bucket = reader.readString(FIELDS[2])
                return Add_on_items_ids_with_buckets(
                        __typename,
                        category_ids,
                        ab_bucket
                )
            }
        }
    }

    /**
     * Root of the response; both properties are non-nullable, so map throws when either field is
     * absent or null.
     */
    data class Data(
        val enhanced_brand_page_ids:List<Int>,
        val add_on_items_ids_with_buckets:Add_on_items_ids_with_buckets
    ):Operation.Data{

        companion object {
            private val FIELDS = arrayOf(
                ResponseField.forList("enhanced_brand_page_ids", "enhanced_brand_page_ids", null, false, null),
                ResponseField.forObject("add_on_items_ids_with_buckets", "add_on_items_ids_with_buckets", null, false, null)
            )
            fun map(reader: ResponseReader): Data {
                // Unlike the nested list, the list itself is forced with !! before its elements,
                // so a null enhanced_brand_page_ids fails the parse instead of becoming null or
                // empty.
                val enhanced_brand_page_ids = reader.readList(FIELDS[0]) { it.readInt() }!!.map { it!! }
                // The lambda parameter shadows the outer reader and is the reader for the nested
                // object, which Add_on_items_ids_with_buckets.map consumes.
                val add_on_items_ids_with_buckets = reader.readObject(FIELDS[1]) { reader ->
                    Add_on_items_ids_with_buckets.map(reader)
                }!!
                return Data(
                        enhanced_brand_page_ids,
                        add_on_items_ids_with_buckets
                )
            }
        }
        override fun marshaller(): ResponseFieldMarshaller = object: ResponseFieldMarshaller {
            override fun marshal(writer: ResponseWriter) {
                // The list passed here is never null for Data, so the loop always runs; an empty
                // list writes no items.
                writer.writeList(Data.FIELDS[0], enhanced_brand_page_ids) { value, listItemWriter ->
                    value?.forEach { value ->
                        listItemWriter.writeInt(value)
                    }
                }
                // Delegates to the nested object's own marshaller, mirroring how map delegates to
                // Add_on_items_ids_with_buckets.map.
                writer.writeObject(Data.FIELDS[1], add_on_items_ids_with_buckets.marshaller())
            }
        }
    }

    companion object Companion{
        /**
         * Minified once when the companion is initialised; a field added here without a matching
         * FIELDS entry and property is never read by the mappers.
         */
        private val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
                "query ContentOverrideIds {\n" +
                        "  enhanced_brand_page_ids\n" +
                        "  add_on_items_ids_with_buckets {\n" +
                        "    __typename\n" +
                        "    category_ids\n" +
                        "    ab_bucket\n" +
                        "  }\n" +
                        "}"
        )
        /**
         * Name returned by name(); it matches the operation name written in QUERY_DOCUMENT.
         */
        private val OPERATION_NAME = object : OperationName {
            override fun name(): String = "ContentOverrideIds"
        }
    }

}
