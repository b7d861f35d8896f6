/*
 * Describes one GraphQL query that fetches a category's browse page with its top and secondary
 * banners and their tracking titles, and turns the server's JSON reply into nested immutable data
 * classes. The five constructor values are exposed twice: valueMap gives them by name, and
 * VariablesMarshaller writes them with typed writers into the body that
 * OperationRequestBodyComposer builds. On the way back, SimpleOperationResponseParser uses
 * responseFieldMapper, which starts Data.invoke; that calls Browse_page.invoke and then the two
 * banner invoke functions, each reading by its FIELDS array. The marshaller properties walk the
 * same FIELDS arrays to write parsed data back out.
 */
package app.pelretro

import com.apollographql.apollo.api.Input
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
import com.zennetra.content.type.AddressInput
import com.zennetra.content.type.CustomType
import com.zennetra.content.type.ScheduledContentPlacement
import java.io.IOException
import kotlin.collections.mapOf
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * All values are fixed at construction. scheduled_content_placement is wrapped in Input so a
 * caller can leave it undefined, which drops it from the variables entirely; this differs from
 * defining it with a null value.
 */
data class CategoryBannerQuery(
  val platform: String,
  val new_user: Boolean,
  val address: AddressInput,
  val category_id: String,
  val scheduled_content_placement: Input<ScheduledContentPlacement>
) : Query<CategoryBannerQuery.Data, CategoryBannerQuery.Data, Operation.Variables> {
  /**
   * The field is skipped by Java serialization; the object it holds captures this query instance.
   */
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    override fun marshaller(): InputFieldMarshaller {
      // Each call builds a new marshaller over this query, so it always writes the current
      // constructor values.
      return VariablesMarshaller(this@CategoryBannerQuery)
    }

    override fun valueMap(): Map<String, Any?> {
      val result = mutableMapOf<String, Any?>()
      result["platform"] = platform
      result["new_user"] = new_user
      result["address"] = address
      result["category_id"] = category_id
      // Only a defined Input is added. An Input never set leaves the key out, while one set to
      // null puts a null under the key.
      if (scheduled_content_placement.defined) {
        result["scheduled_content_placement"] = scheduled_content_placement.value
      }
      return result
    }
  }

  /**
   * The two flags are passed straight to OperationRequestBodyComposer, which decides from them
   * whether the body carries the operationId, the query text, or both.
   */
  override fun composeRequestBody(
    autoPersistQueries: Boolean,
    withQueryDocument: Boolean,
    scalarTypeAdapters: ScalarTypeAdapters
  ): ByteString {
    return OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument,
        scalarTypeAdapters)
  }

  override fun responseFieldMapper(): ResponseFieldMapper<Data> {
    // Data(it) resolves to the companion invoke, not the constructor, because the argument is a
    // ResponseReader; the parser supplies a reader over the response's data object.
    return ResponseFieldMapper.invoke { Data(it) }
  }

  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun variables(): Operation.Variables = variables

  /**
   * Identifier sent for persisted-query requests; it is paired with QUERY_DOCUMENT, so the two
   * change together.
   */
  override fun operationId(): String =
      "e20d98ada345ce3aa48bc4ef1c3add1f00b33f56d2d44ab32e44bbb4a31ec59f"

  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)
  /**
   * ByteString input is written into a fresh Buffer so both byte forms go through the one
   * BufferedSource parser.
   */
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      parse(Buffer().write(byteString), scalarTypeAdapters)
  /**
   * Overloads without adapters use ScalarTypeAdapters.DEFAULT, so custom scalars get only the
   * default mapping.
   */
  override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)
  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)
  /**
   * Without flags the body always includes the query text and does not ask for persisted-query
   * handling.
   */
  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
      OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters)
  override fun composeRequestBody(): ByteString = composeRequestBody(ScalarTypeAdapters.DEFAULT)

  override fun name(): OperationName = OPERATION_NAME

  /**
   * Data is returned unchanged, which is why both data type parameters of Query are Data.
   */
  override fun wrapData(data: Data?): Data? = data

  /**
   * Retrieve the reference to the data the server returned
   */
  data class Data(
    val browse_page: Browse_page?
  ) : Operation.Data {
    /**
     * A null browse_page passes a null marshaller, so the field is written out as null.
     */
    override fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller.invoke { writer ->
        writer.writeObject(FIELDS[0], browse_page?.marshaller)
      }
    }

    companion object {
      /**
       * The Variable entries tell the reader that browse_page's arguments come from the variables
       * named category_id and scheduled_content_placement, the same keys valueMap produces. The
       * true marks the field nullable.
       */
      private val FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forObject("browse_page", "browse_page", mapOf<String, Any?>(
            "category_id" to mapOf<String, Any?>(
                "kind" to "Variable",
                "variableName" to "category_id"   ),
            "scheduled_content_placement" to mapOf<String, Any?>(
                "kind" to "Variable",
                "variableName" to "scheduled_content_placement"   ) ), true, null)
      )

      /**
       * readObject yields null when browse_page is null in the response; otherwise it hands a
       * nested reader to Browse_page.invoke.
       */
      operator fun invoke(reader: ResponseReader): Data {
        return Data(
          browse_page = reader.readObject<Browse_page>(FIELDS[0]) { reader ->
            Browse_page.invoke(reader)
          }
        )
      }
    }
  }

  /**
   * The arguments recorded in FIELDS mirror QUERY_DOCUMENT: the top banner fields take placement
   * from scheduled_content_placement, while the secondary ones take only platform, new_user and
   * address.
   */
  data class Browse_page(
    val __typename: String,
    val top_banner_tracking_title: String?,
    val top_banner: Top_banner?,
    val secondary_banner_tracking_title: String?,
    val secondary_banner: Secondary_banner?
  ) {
    val marshaller: ResponseFieldMarshaller
      get() {
        // Writes by explicit index, so FIELDS, invoke and this getter must keep the same order;
        // reordering FIELDS alone would pair values with the wrong fields.
        return ResponseFieldMarshaller.invoke { writer ->
          writer.writeString(FIELDS[0], __typename)
          writer.writeString(FIELDS[1], top_banner_tracking_title)
          writer.writeObject(FIELDS[2], top_banner?.marshaller)
          writer.writeString(FIELDS[3], secondary_banner_tracking_title)
          writer.writeObject(FIELDS[4], secondary_banner?.marshaller)
        }
      }

    companion object {
      /**
       * Index layout relied on by invoke and marshaller: 0 is __typename, 1 and 3 are the tracking
       * titles, 2 and 4 the banner objects. Only __typename is declared non-nullable (false).
       */
      private val FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("top_banner_tracking_title", "top_banner_tracking_title",
              mapOf<String, Any?>(
            "platform" to mapOf<String, Any?>(
                "kind" to "Variable",
                "variableName" to "platform"   ),
            "new_user" to mapOf<String, Any?>(
                "kind" to "Variable",
                "variableName" to "new_user"   ),
            "address" to mapOf<String, Any?>(
                "kind" to "Variable",
                "variableName" to "address"   ),
            "placement" to mapOf<String, Any?>(
                "kind" to "Variable",
                "variableName" to "scheduled_content_placement"   ) ), true, null),
          ResponseField.forObject("top_banner", "top_banner", mapOf<String, Any?>(
            "platform" to mapOf<String, Any?>(
                "kind" to "Variable",
                "variableName" to "platform"   ),
            "new_user" to mapOf<String, Any?>(
                "kind" to "Variable",
                "variableName" to "new_user"   ),
            "address" to mapOf<String, Any?>(
                "kind" to "Variable",
                "variableName" to "address"   ),
            "placement" to mapOf<String, Any?>(
                "kind" to "Variable",
                "variableName" to "scheduled_content_placement"   ) ), true, null),
          ResponseField.forString("secondary_banner_tracking_title",
              "secondary_banner_tracking_title", mapOf<String, Any?>(
            "platform" to mapOf<String, Any?>(
                "kind" to "Variable",
                "variableName" to "platform"   ),
            "new_user" to mapOf<String, Any?>(
                "kind" to "Variable",
                "variableName" to "new_user"   ),
            "address" to mapOf<String, Any?>(
                "kind" to "Variable",
                "variableName" to "address"   ) ), true, null),
          ResponseField.forObject("secondary_banner", "secondary_banner", mapOf<String, Any?>(
            "platform" to mapOf<String, Any?>(
                "kind" to "Variable",
                "variableName" to "platform"   ),
            "new_user" to mapOf<String, Any?>(
                "kind" to "Variable",
                "variableName" to "new_user"   ),
            "address" to mapOf<String, Any?>(
                "kind" to "Variable",
                "variableName" to "address"   ) ), true, null)
      )

      /**
       * The !! throws NullPointerException if __typename comes back null, matching its
       * non-nullable declaration in FIELDS[0]; a null title or banner just stays null.
       */
      operator fun invoke(reader: ResponseReader): Browse_page {
        return Browse_page(
          __typename = reader.readString(FIELDS[0])!!,
          top_banner_tracking_title = reader.readString(FIELDS[1]),
          top_banner = reader.readObject<Top_banner>(FIELDS[2]) { reader ->
            Top_banner.invoke(reader)
          },
          secondary_banner_tracking_title = reader.readString(FIELDS[3]),
          secondary_banner = reader.readObject<Secondary_banner>(FIELDS[4]) { reader ->
            Secondary_banner.invoke(reader)
          }
        )
      }
    }
  }

  /**
   * Top_banner and Secondary_banner share the same five fields and FIELDS layout but stay separate
   * types, one per response field; a change to either selection in QUERY_DOCUMENT needs its own
   * FIELDS, invoke and marshaller updated.
   */
  data class Top_banner(
    val __typename: String,
    val image_url: String?,
    val url: String?,
    val main_copy: String?,
    val sub_copy: String?
  ) {
    val marshaller: ResponseFieldMarshaller
      get() {
        // Writes each string in FIELDS order; null values are passed through as nulls.
        return ResponseFieldMarshaller.invoke { writer ->
          writer.writeString(FIELDS[0], __typename)
          writer.writeString(FIELDS[1], image_url)
          writer.writeString(FIELDS[2], url)
          writer.writeString(FIELDS[3], main_copy)
          writer.writeString(FIELDS[4], sub_copy)
        }
      }

    companion object {
      /**
       * None of these fields take arguments (null map), and all except __typename may be null.
       */
      private val FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("image_url", "image_url", null, true, null),
          ResponseField.forString("url", "url", null, true, null),
          ResponseField.forString("main_copy", "main_copy", null, true, null),
          ResponseField.forString("sub_copy", "sub_copy", null, true, null)
      )

      /**
       * A missing __typename throws on !!; the four content strings may each be null
       * independently.
       */
      operator fun invoke(reader: ResponseReader): Top_banner {
        return Top_banner(
          __typename = reader.readString(FIELDS[0])!!,
          image_url = reader.readString(FIELDS[1]),
          url = reader.readString(FIELDS[2]),
          main_copy = reader.readString(FIELDS[3]),
          sub_copy = reader.readString(FIELDS[4])
        )
      }
    }
  }

  /**
   * Parsed from secondary_banner, which in QUERY_DOCUMENT gets no placement argument, so its
   * content is requested without scheduled_content_placement.
   */
  data class Secondary_banner(
    val __typename: String,
    val image_url: String?,
    val url: String?,
    val main_copy: String?,
    val sub_copy: String?
  ) {
    val marshaller: ResponseFieldMarshaller
      get() {
        // Same write order as Top_banner's marshaller, by the indexes of this class's own FIELDS.
        return ResponseFieldMarshaller.invoke { writer ->
          writer.writeString(FIELDS[0], __typename)
          writer.writeString(FIELDS[1], image_url)
          writer.writeString(FIELDS[2], url)
          writer.writeString(FIELDS[3], main_copy)
          writer.writeString(FIELDS[4], sub_copy)
        }
      }

    companion object {
      private val FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("image_url", "image_url", null, true, null),
          ResponseField.forString("url", "url", null, true, null),
          ResponseField.forString("main_copy", "main_copy", null, true, null),
          ResponseField.forString("sub_copy", "sub_copy", null, true, null)
      )

      /**
       * Same read order and null handling as Top_banner.invoke.
       */
      operator fun invoke(reader: ResponseReader): Secondary_banner {
        return Secondary_banner(
          __typename = reader.readString(FIELDS[0])!!,
          image_url = reader.readString(FIELDS[1]),
          url = reader.readString(FIELDS[2]),
          main_copy = reader.readString(FIELDS[3]),
          sub_copy = reader.readString(FIELDS[4])
        )
      }
    }
  }

  companion object {
    /**
     * Minified query text sent when the body includes the document. The \$ escapes keep Kotlin
     * from reading the variable names as string templates. Every selection here has to agree with
     * the FIELDS arrays above, because the readers look up response keys through them.
     */
    private val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
        "query CategoryBanner(\$platform: String!, \$new_user: Boolean!, \$address: AddressInput!, \$category_id: ID!, \$scheduled_content_placement: ScheduledContentPlacement) {\n"  +
        "  browse_page(category_id: \$category_id, scheduled_content_placement: \$scheduled_content_placement) {\n"  +
        "    __typename\n"  +
        "    top_banner_tracking_title(platform: \$platform, new_user: \$new_user, address: \$address, placement: \$scheduled_content_placement)\n"  +
        "    top_banner(platform: \$platform, new_user: \$new_user, address: \$address, placement: \$scheduled_content_placement) {\n"  +
        "      __typename\n"  +
        "      image_url\n"  +
        "      url\n"  +
        "      main_copy\n"  +
        "      sub_copy\n"  +
        "    }\n"  +
        "    secondary_banner_tracking_title(platform: \$platform, new_user: \$new_user, address: \$address)\n"  +
        "    secondary_banner(platform: \$platform, new_user: \$new_user, address: \$address) {\n"  +
        "      __typename\n"  +
        "      image_url\n"  +
        "      url\n"  +
        "      main_copy\n"  +
        "      sub_copy\n"  +
        "    }\n"  +
        "  }\n"  +
        "}"
    )

    /**
     * Returns the same name the query text declares after the query keyword.
     */
    private val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "CategoryBanner"
    }
  }

  /**
   * Writes the variables into the request JSON with typed writers: address goes through its own
   * marshaller as a nested object, and category_id is written as the ID custom scalar, so the
   * scalar adapters decide its encoding.
   */
  class VariablesMarshaller(private val query: CategoryBannerQuery) : InputFieldMarshaller {
    @Throws(IOException::class)
    override fun marshal(writer: InputFieldWriter) {
      writer.writeString("platform", query.platform)
      writer.writeBoolean("new_user", query.new_user)
      writer.writeObject(
    "address",
    query.address.marshaller())
      writer.writeCustom("category_id", CustomType.ID, query.category_id)
      // Same defined check as valueMap. A defined Input holding null writes null through
      // ?.rawValue; otherwise the enum's raw string is sent.
      if (query.scheduled_content_placement.defined) {
        writer.writeString("scheduled_content_placement",
            query.scheduled_content_placement.value?.rawValue)
      }
    }
  }
}
