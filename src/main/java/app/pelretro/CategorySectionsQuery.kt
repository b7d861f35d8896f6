/*
 * Describes a GraphQL query for category sections and turns its JSON reply into typed objects. The
 * two limit arguments are sent as request variables. Parsing starts at responseFieldMapper, which
 * builds Data, then each Category_section, then each of its Category_tile items. Each type reads
 * and writes its fields by index into its own RESPONSE_FIELDS array, so those arrays, the invoke
 * readers, the marshallers and QUERY_DOCUMENT must all keep the same fields in the same order.
 */
package app.pelretro

import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ScalarTypeAdapters
import com.apollographql.apollo.api.internal.InputFieldMarshaller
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
 * Holds the two limits sent as variables; as a data class, two queries with equal limits compare
 * equal.
 */
data class CategorySectionsQuery(
  val category_sections_limit : Int,
  val category_tiles_limit : Int
) : Query<CategorySectionsQuery.Data, CategorySectionsQuery.Data, Operation.Variables> {
  override fun operationId(): String = "eaa252d9af09a0ac39bdfd8fc9bdcfca9a944159f94d9e46dc777d36f5331d07"

  override fun queryDocument(): String = QUERY_DOCUMENT

  /**
   * The same Data type serves as both the raw and the wrapped result, so no conversion is done.
   */
  override fun wrapData(data: Data?): Data? = data

  @Transient
  private val variables: Operation.Variables = object: Operation.Variables() {
    // Returns a fresh map each call, whose keys must match the $-names declared in QUERY_DOCUMENT.
    override fun valueMap(): Map<String, Any?> {
      var result = mutableMapOf<String, Any?>()
      result["category_sections_limit"] = category_sections_limit
      result["category_tiles_limit"] = category_tiles_limit
      return result
    }

    // For CategorySectionsQuery(5, 8) this writes category_sections_limit = 5 and
    // category_tiles_limit = 8 as Int values, matching the Int! types in the document.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
      writer.writeInt("category_sections_limit", category_sections_limit)
      writer.writeInt("category_tiles_limit", category_tiles_limit)
    }
  }

  override fun variables(): Operation.Variables = variables

  override fun composeRequestBody(
    autoPersistQueries: Boolean,
    withQueryDocument: Boolean,
    scalarTypeAdapters: ScalarTypeAdapters
  ): ByteString = OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters)

  /**
   * Entry point for parsing the top-level data object, which Data.invoke then walks.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper { reader -> Data(reader) }

  companion object {
    /**
     * The \$ escapes keep the dollar signs literal in the Kotlin string; each requested field must
     * have a matching entry in the RESPONSE_FIELDS of the type that reads it.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
        "query CategorySections(\$category_sections_limit: Int!, \$category_tiles_limit: Int!) {\n" +
        "  category_sections(limit: \$category_sections_limit) {\n" +
        "    __typename\n" +
        "    title\n" +
        "    url_path\n" +
        "    category_tiles(limit: \$category_tiles_limit) {\n" +
        "      __typename\n" +
        "      title\n" +
        "      url_path\n" +
        "      image_url\n" +
        "    }\n" +
        "  }\n" +
        "}"
    )

    val OPERATION_NAME: OperationName = object: OperationName {
      override fun name(): String = "CategorySections"
    }

  }

  /**
   * Every parse overload ends here; the ByteString forms wrap the bytes in a Buffer, and the forms
   * without adapters use ScalarTypeAdapters.DEFAULT.
   */
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      parse(Buffer().write(byteString), scalarTypeAdapters)
  override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)
  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)
  /**
   * Fixes autoPersistQueries to false and withQueryDocument to true, so the full query text goes
   * into the body.
   */
  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
      OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters)
  override fun composeRequestBody(): ByteString = composeRequestBody(ScalarTypeAdapters.DEFAULT)

  override fun name(): OperationName = OPERATION_NAME

  data class Data(
    val category_sections : List<Category_section>
  ) : Operation.Data {
    /**
     * Writes each section through that section's own marshaller, in list order.
     */
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller() { writer ->
      writer.writeList(
      RESPONSE_FIELDS[0],
      category_sections,
      { `value`, listItemWriter ->
      	`value`?.forEach { value -> listItemWriter.writeObject(
      		value.marshaller())
      	}
      }
      )
    }
    companion object {
      /**
       * The limit argument names a variable rather than a literal, so its value comes from
       * variables() when the field is resolved; false marks the list as required.
       */
      val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
	      ResponseField.forList(
	        "category_sections",
	        "category_sections",
	        mapOf(
	          "limit" to mapOf(
	            "kind" to "Variable",
	            "variableName" to "category_sections_limit"
	          )
	        ),
	        false,
	        null
	      )
	    )

      /**
       * The first !! throws if the list is absent, and map { it!! } throws if any entry is null,
       * so a reply such as [section, null] fails instead of yielding a shorter list.
       */
      operator fun invoke(reader: ResponseReader): Data = Data(
        		category_sections = reader.readList<Category_section>(RESPONSE_FIELDS[0]) { reader ->
        		reader.readObject<Category_section> { reader -> Category_section(reader) }
        	}!!.map { it!! }
        		        	
      )
    }
  }

  data class Category_section(

	
	  val __typename : String
,
	
	  val title : String
,
	
	  val url_path : String
,
	
	  val category_tiles : List<Category_tile>
	
) {
    companion object {
      /**
       * Indices 0 to 3 are used directly by invoke and marshaller below, so reordering here shifts
       * which value each field receives.
       */
      val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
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
	      false,
	      null
	    ),
	
	  	ResponseField.forString(
	      "url_path",
	      "url_path",
	      null,
	      false,
	      null
	    ),
	
	  	ResponseField.forList(
	      "category_tiles",
	      "category_tiles",
	      mapOf(
	        "limit" to mapOf(
	          "kind" to "Variable",
	          "variableName" to "category_tiles_limit"
	        )
	      ),
	      false,
	      null
	    )
	  )

      /**
       * All four fields are required: a null or missing title, url_path or tile list, or a null
       * tile inside the list, throws a NullPointerException.
       */
      operator fun invoke(reader: ResponseReader): Category_section = Category_section(
          __typename = reader.readString(RESPONSE_FIELDS[0])!!,
          title = reader.readString(RESPONSE_FIELDS[1])!!,
          url_path = reader.readString(RESPONSE_FIELDS[2])!!,
          category_tiles = reader.readList<Category_tile>(RESPONSE_FIELDS[3]) { reader ->
        	reader.readObject<Category_tile> { reader -> Category_tile(reader) }
        }!!.map { it!! }
        )
    }

    /**
     * Writes the fields in the same index order that invoke reads them.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller() { writer ->
      writer.writeString(
      RESPONSE_FIELDS[0],
      __typename
      )
      writer.writeString(
      RESPONSE_FIELDS[1],
      title
      )
      writer.writeString(
      RESPONSE_FIELDS[2],
      url_path
      )
      writer.writeList(
      RESPONSE_FIELDS[3],
      category_tiles,
      { `value`, listItemWriter ->
      	`value`?.forEach { value -> listItemWriter.writeObject(
      		value.marshaller())
      	}
      }
      )
    }
  }

  /**
   * Only __typename is required here; the other three fields are nullable, which matches the true
   * optional flag on their RESPONSE_FIELDS entries.
   */
  data class Category_tile(

	
	  val __typename : String
,
	
	  val title : String?
,
	
	  val url_path : String?
,
	
	  val image_url : String?
	
) {
    companion object {
      val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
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
	
	  	ResponseField.forString(
	      "url_path",
	      "url_path",
	      null,
	      true,
	      null
	    ),
	
	  	ResponseField.forString(
	      "image_url",
	      "image_url",
	      null,
	      true,
	      null
	    )
	  )

      /**
       * Only __typename is forced with !!; a null title, url_path or image_url passes through as
       * null.
       */
      operator fun invoke(reader: ResponseReader): Category_tile = Category_tile(
          __typename = reader.readString(RESPONSE_FIELDS[0])!!,
          title = reader.readString(RESPONSE_FIELDS[1]),
          url_path = reader.readString(RESPONSE_FIELDS[2]),
          image_url = reader.readString(RESPONSE_FIELDS[3])
        )
    }

    /**
     * Null optional fields are handed to the writer unchanged rather than skipped.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller() { writer ->
      writer.writeString(
      RESPONSE_FIELDS[0],
      __typename
      )
      writer.writeString(
      RESPONSE_FIELDS[1],
      title
      )
      writer.writeString(
      RESPONSE_FIELDS[2],
      url_path
      )
      writer.writeString(
      RESPONSE_FIELDS[3],
      image_url
      )
    }
  }


}
