/*
 * Defines a GraphQL query that sends a list of category page IDs and a test bucket string, and
 * reads back a list of add-on items. Each item carries a typename, a category ID, a collection ID
 * and a randomize flag. The query object hands its variables, document text, name and identifier
 * to the Apollo runtime, which composes the request body from them. Responses go through
 * SimpleOperationResponseParser, which uses responseFieldMapper to build Data. Data then builds
 * each item from that item's own field table. The marshallers use the same field tables to write
 * the data back out, so readers, writers and the query document must name the same fields.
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
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

data class PelreTroFullObjQuery(val category_page_ids: List<String>, val test_bucket: String) : Query<PelreTroFullObjQuery.Data, PelreTroFullObjQuery.Data, Operation.Variables> {
  // Built once per query instance and left out of equals/hashCode/toString
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    override fun valueMap(): Map<String, Any?> = mapOf(
      "category_page_ids" to category_page_ids,
      "test_bucket" to test_bucket
    )

    override fun marshaller(): InputFieldMarshaller = object : InputFieldMarshaller {
      override fun marshal(writer: InputFieldWriter) {
        // Each ID is written through the CustomType.ID adapter, so the scalar adapters given at
        // compose time decide how it appears on the wire.
        writer.writeList("category_page_ids") { listItemWriter ->
          category_page_ids.forEach {
            listItemWriter.writeCustom(CustomType.ID, it)
          }
        }
        writer.writeString("test_bucket", test_bucket)
      }
    }
  }

  override fun variables(): Operation.Variables = variables

  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)
  /**
   * Wraps the bytes in a new okio Buffer so the byte-string overloads reuse the streaming parser
   * above.
   */
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      parse(Buffer().write(byteString), scalarTypeAdapters)
  override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)
  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)
  /**
   * The positional booleans map to autoPersistQueries and withQueryDocument in the overload below.
   * By default the full document is sent and automatic persisted queries are not requested.
   */
  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
      OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters)
  override fun composeRequestBody(): ByteString = composeRequestBody(ScalarTypeAdapters.DEFAULT)

  override fun name(): OperationName = OPERATION_NAME

  override fun queryDocument(): String = QUERY_DOCUMENT

  /**
   * Data needs no wrapping, so the parsed value passes through unchanged, including null.
   */
  override fun wrapData(data: Data?): Data? = data

  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke {
    Data(it)
  }

  override fun composeRequestBody(
    autoPersistQueries: Boolean,
    withQueryDocument: Boolean,
    scalarTypeAdapters: ScalarTypeAdapters
  ): ByteString = OperationRequestBodyComposer.compose(
    this,
    autoPersistQueries,
    withQueryDocument,
    scalarTypeAdapters
  )

  /**
   * This identifier is returned as a constant. It is paired with QUERY_DOCUMENT but is not
   * computed from it here.
   */
  override fun operationId(): String =
    "19db0d11902e4b68114d86c739f6337d258530e42ecd2a53c2bc010bb77f20de"

  data class Data(
    val add_on_multiple_items_full_obj: List<Add_on_multiple_items_full_obj>
  ) : Operation.Data {
    /**
     * Each list element writes itself as a nested object through its own marshaller.
     */
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeList(
      __fields[0], this.add_on_multiple_items_full_obj) { value, listItemWriter ->
      value?.forEach { it: Add_on_multiple_items_full_obj ->
      listItemWriter.writeObject(it.marshaller())
      }
      }
    }

    companion object {
      /**
       * The argument map refers to variables by name. The server-side arguments ids and
       * ab_test_bucket are therefore filled from the category_page_ids and test_bucket entries in
       * valueMap. The field is marked non-optional.
       */
      private val __fields = arrayOf(
        ResponseField.forList("add_on_multiple_items_full_obj",
        "add_on_multiple_items_full_obj", mapOf(
        "ids" to mapOf(
             "kind" to "Variable",
             "variableName" to "category_page_ids"
          ),
        "ab_test_bucket" to mapOf(
             "kind" to "Variable",
             "variableName" to "test_bucket"
          )
       ), false, null)
        )

      operator fun invoke(reader: ResponseReader): Data {
        // A null list or a null element fails with NullPointerException through the !! checks
        // instead of yielding an empty or shortened list.
        val add_on_multiple_items_full_obj = reader.readList<Add_on_multiple_items_full_obj>(__fields[0]) { reader ->
          reader.readObject<Add_on_multiple_items_full_obj> { reader ->
            Add_on_multiple_items_full_obj(reader)
          }
        }!!.map { it!! }
        return Data(add_on_multiple_items_full_obj)
      }
    }
  }

  companion object {
    /**
     * The ${'$'} templates emit literal dollar signs for the GraphQL variable markers. The
     * minifier then strips the newlines and indentation before the text is used.
     */
    private val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
        "query PelreTroFullObj(${'$'}category_page_ids: [ID!]!, ${'$'}test_bucket: String!) {\n  add_on_multiple_items_full_obj(ids: ${'$'}category_page_ids, ab_test_bucket: ${'$'}test_bucket) {\n    __typename\n    category_id\n    collection_id\n    randomize\n  }\n}")

    private val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "PelreTroFullObj"
    }
  }

  data class Add_on_multiple_items_full_obj(
    val __typename: String,
    val category_id: Int,
    val collection_id: Int,
    val randomize: Boolean
  ) {
    /**
     * Fields are written in the same order and with the same descriptors that invoke reads them. A
     * marshalled item therefore reads back to an equal object.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(__fields[0], this.__typename)
      writer.writeInt(__fields[1], this.category_id)
      writer.writeInt(__fields[2], this.collection_id)
      writer.writeBoolean(__fields[3], this.randomize)
    }

    companion object {
      private val __fields = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forInt("category_id", "category_id", null, false, null),
        ResponseField.forInt("collection_id", "collection_id", null, false, null),
        ResponseField.forBoolean("randomize", "randomize", null, false, null)
        )

      /**
       * Every scalar is required. A missing or null value raises NullPointerException through !!,
       * so a partly filled item is never built.
       */
      operator fun invoke(reader: ResponseReader): Add_on_multiple_items_full_obj {
        val __typename = reader.readString(__fields[0])!!
        val category_id = reader.readInt(__fields[1])!!
        val collection_id = reader.readInt(__fields[2])!!
        val randomize = reader.readBoolean(__fields[3])!!
        return Add_on_multiple_items_full_obj(__typename, category_id, collection_id, randomize)
      }
    }
  }
}
