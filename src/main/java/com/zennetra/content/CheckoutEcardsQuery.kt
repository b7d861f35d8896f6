/*
 * Describes a GraphQL query with no variables that fetches the checkout_ecards list for Apollo.
 * The companion holds the minified query text, the operation id and the operation name. parse
 * hands the response to SimpleOperationResponseParser, which builds Data through
 * responseFieldMapper. Data, Checkout_ecard and Image each read their fields in a companion
 * invoke(reader) and write them back through marshaller(), using that type's FIELDS array. The
 * list, its items and each __typename are required, while title, description, image and url may be
 * null.
 */
package com.zennetra.content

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
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * The e-cards offered at checkout for a gift order: title, message text and picture of each.
 */
class CheckoutEcardsQuery : Query<CheckoutEcardsQuery.Data, CheckoutEcardsQuery.Data, Operation.Variables> {
  /**
   * Both flags come from the caller. The single-argument overload below uses no auto-persist and
   * includes the document.
   */
  override fun composeRequestBody(
    autoPersistQueries: Boolean,
    withQueryDocument: Boolean,
    scalarTypeAdapters: ScalarTypeAdapters
  ): ByteString = OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters)

  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
      OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters)
  override fun composeRequestBody(): ByteString = composeRequestBody(ScalarTypeAdapters.DEFAULT)
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      parse(Buffer().write(byteString), scalarTypeAdapters)
  override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)
  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)

  override fun name(): OperationName = OPERATION_NAME

  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  /**
   * The query declares no variables, so Apollo's shared empty Variables object is returned.
   */
  override fun variables(): Operation.Variables = Operation.EMPTY_VARIABLES

  override fun wrapData(data: Data?): Data? = data

  /**
   * Each response is read by Data.invoke, starting at the root checkout_ecards list.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke { Data(it) }

  data class Data(val checkout_ecards: List<Checkout_ecard>) : Operation.Data {
    /**
     * A null list value is skipped rather than written.
     */
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeList(FIELDS[0], checkout_ecards) { value, listItemWriter ->
        value?.forEach { listItemWriter.writeObject(it.marshaller()) }
      }
    }

    companion object {
      /**
       * Marked as not optional, so checkout_ecards must be present in the response.
       */
      private val FIELDS = arrayOf(
        ResponseField.forList("checkout_ecards", "checkout_ecards", null, false, null)
      )

      /**
       * Both !! operators throw a NullPointerException if the list or any item is null. A response
       * with one null e-card therefore fails to parse instead of dropping that entry.
       */
      operator fun invoke(reader: ResponseReader): Data = Data(
        checkout_ecards = reader.readList<Checkout_ecard>(FIELDS[0]) { listItemReader ->
          listItemReader.readObject<Checkout_ecard> { Checkout_ecard(it) }
        }!!.map { it!! }
      )
    }
  }

  data class Checkout_ecard(
    val __typename: String,
    val title: String?,
    val description: String?,
    val image: Image?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(FIELDS[0], __typename)
      writer.writeString(FIELDS[1], title)
      writer.writeString(FIELDS[2], description)
      // A null image is written as null instead of as an object.
      writer.writeObject(FIELDS[3], image?.marshaller())
    }

    companion object {
      private val FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("title", "title", null, true, null),
        ResponseField.forString("description", "description", null, true, null),
        ResponseField.forObject("image", "image", null, true, null)
      )

      /**
       * __typename is required and throws on null. The other three fields may be null.
       */
      operator fun invoke(reader: ResponseReader): Checkout_ecard = Checkout_ecard(
        __typename = reader.readString(FIELDS[0])!!,
        title = reader.readString(FIELDS[1]),
        description = reader.readString(FIELDS[2]),
        image = reader.readObject<Image>(FIELDS[3]) { Image(it) }
      )
    }
  }

  data class Image(val __typename: String, val url: String?) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(FIELDS[0], __typename)
      writer.writeString(FIELDS[1], url)
    }

    companion object {
      private val FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("url", "url", null, true, null)
      )

      /**
       * Only url may be null. A missing __typename throws.
       */
      operator fun invoke(reader: ResponseReader): Image = Image(
        __typename = reader.readString(FIELDS[0])!!,
        url = reader.readString(FIELDS[1])
      )
    }
  }

  companion object {
    /**
     * Returned by operationId(). As a literal, it does not change when QUERY_DOCUMENT is edited.
     */
    const val OPERATION_ID: String = "b791cb718f85b6960d65c81940863d6d0c4935759f1037587f1d1ebdab751db4"

    /**
     * Minified before use, so the text sent to the server has no formatting whitespace.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
      "query CheckoutEcards {\n" +
      "  checkout_ecards {\n" +
      "    __typename\n" +
      "    title\n" +
      "    description\n" +
      "    image {\n" +
      "      __typename\n" +
      "      url\n" +
      "    }\n" +
      "  }\n" +
      "}"
    )

    /**
     * Matches the name after "query" in QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "CheckoutEcards"
    }
  }
}
