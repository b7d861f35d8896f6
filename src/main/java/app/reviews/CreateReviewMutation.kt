/*
 * Defines a GraphQL mutation that sends one ReviewInput as the $review variable to
 * createOrUpdateReview and maps the reply into nested immutable data classes. The variables object
 * writes the input through its own marshaller for the request body. ResponseMapper reaches
 * Data.map, which reads the reply top-down: Data, then CreateOrUpdateReview, then the nullable
 * Review and the FieldError list. Each nested class also has a marshaller that writes its fields
 * back in the order of its FIELDS array, so reading and writing share one field table per class.
 * The parse overloads all end in the BufferedSource variant, using ScalarTypeAdapters.DEFAULT when
 * no adapters are given.
 */
package app.reviews

import app.review.type.CustomType
import app.review.type.ReviewInput
import com.apollographql.apollo.api.Mutation
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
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
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

class CreateReviewMutation(
  val review: ReviewInput
) : Mutation<CreateReviewMutation.Data, CreateReviewMutation.Data, Operation.Variables> {

  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    override fun marshaller(): InputFieldMarshaller = object : InputFieldMarshaller {
      override fun marshal(writer: InputFieldWriter) {
        // Writes the input under the key review, the name the query document declares as a
        // non-null ReviewInput variable.
        writer.writeObject("review", review.marshaller()
        )
      }
    }
    // The map holds one entry, review, which maps to the input object itself rather than to its
    // marshalled form.
    override fun valueMap(): Map<String, Any> {
      return LinkedHashMap<String, Any>().apply {
        put("review", review)
      }
    }
  }

  /**
   * Both flags are passed unchanged to the library composer along with this operation and the
   * given adapters.
   */
  override fun composeRequestBody(autoPersistQueries: Boolean, withQueryDocument: Boolean, scalarTypeAdapters: ScalarTypeAdapters): ByteString = OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters)

  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseMapper()

  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun variables(): Operation.Variables = variables

  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)
  /**
   * Wraps the bytes in an okio Buffer so byte input takes the same path as a BufferedSource.
   */
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      parse(Buffer().write(byteString), scalarTypeAdapters)
  override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)
  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)
  /**
   * Passes false for autoPersistQueries and true for withQueryDocument.
   */
  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
      OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters)
  override fun composeRequestBody(): ByteString = composeRequestBody(ScalarTypeAdapters.DEFAULT)

  override fun name(): OperationName = OPERATION_NAME

  /**
   * Returns the same fixed id string for every instance, whatever the review input.
   */
  override fun operationId(): String = "fc83a95d1d09bdbc5ecde833f6ad0c02ebda9aeb3ddd92331dd92f710bdf064f"

  /**
   * Data is both the raw and the wrapped type, so the parsed data is returned as it is, null
   * included.
   */
  override fun wrapData(byte: Data?): Data? = byte

  companion object Model {
    /**
     * Minified once when the companion is initialized. The selection set must match the FIELDS
     * tables below, or the !! reads in the map functions can throw on fields the reply lacks.
     */
    private val QUERY_DOCUMENT: kotlin.String = QueryDocumentMinifier.minify(
      "mutation CreateReviewMutation(\$review: ReviewInput!) {\n" +
      "  createOrUpdateReview(review: \$review) {\n" +
      "    __typename\n" +
      "    review {\n" +
      "      __typename\n" +
      "      uuid\n" +
      "    }\n" +
      "    fieldErrors {\n" +
      "      __typename\n" +
      "      field\n" +
      "      message\n" +
      "    }\n" +
      "  }\n" +
      "}"
    )

    private val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): kotlin.String {
        return "CreateReviewMutation"
      }

    }
  }

  data class Review(
    val __typename: kotlin.String,
    val uuid: kotlin.String
  ) {
    fun marshaller(): ResponseFieldMarshaller = object : ResponseFieldMarshaller {
      override fun marshal(writer: ResponseWriter) {
        // FIELDS index 0 is __typename and index 1 is uuid; the writes follow that array order.
        val property: ResponseField = FIELDS[0]
        writer.writeString(property, __typename)
        // uuid is declared as a custom ID scalar, so its field must be cast to CustomTypeField and
        // written as a custom value.
        writer.writeCustom(FIELDS[1] as ResponseField.CustomTypeField, uuid)
      }
    }
    companion object Model {
      private val FIELDS: kotlin.Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("uuid", "uuid", null, false, CustomType.ID, null)
      )

      fun map(reader: ResponseReader): Review {
        // Both fields are marked non-optional in FIELDS, and a missing value throws
        // NullPointerException at the !!.
        val __typename = reader.readString(FIELDS[0])!!
        val uuid = reader.readCustomType<kotlin.String>(FIELDS[1] as ResponseField.CustomTypeField)!!
        return Review(__typename = __typename, uuid = uuid)
      }

    }
  }

  data class FieldError(
    val __typename: kotlin.String,
    val field_: kotlin.collections.List<kotlin.String>,
    val message: kotlin.collections.List<kotlin.String>
  ) {
    fun marshaller(): ResponseFieldMarshaller = object : ResponseFieldMarshaller {
      override fun marshal(writer: ResponseWriter) {
        writer.writeString(FIELDS[0], __typename)
        // A null list writes no items because of list?.forEach; otherwise each element is written
        // as a plain string.
        writer.writeList(FIELDS[1], field_) { list: kotlin.collections.List<kotlin.String>?, _listItemWriter: ResponseWriter.ListItemWriter ->
          list?.forEach {var value: kotlin.String = it
              _listItemWriter.writeString(value)
          }

        }
        writer.writeList(FIELDS[2], message) { list: kotlin.collections.List<kotlin.String>?, _listItemWriter: ResponseWriter.ListItemWriter ->
          list?.forEach {var value: kotlin.String = it
              _listItemWriter.writeString(value)
          }

        }
      }
    }
    companion object Model {
      private val FIELDS: kotlin.Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forList("field", "field", null, false, null),
        ResponseField.forList("message", "message", null, false, null)
      )

      /**
       * An item with field ["rating"] and message ["too short"] maps to
       * FieldError(field_=["rating"], message=["too short"]). A null list, or a null element
       * inside either list, throws at the !! calls.
       */
      fun map(reader: ResponseReader): FieldError {
        val __typename = reader.readString(FIELDS[0])!!
        return FieldError(__typename = __typename,
          field_ = reader.readList(FIELDS[1]) { listReader: ResponseReader.ListItemReader -> listReader.readString() }
                  !!.map { it ->
                      it!!

                  },
          message = reader.readList(FIELDS[2]) { listReader: ResponseReader.ListItemReader -> listReader.readString() }
                  !!.map { it ->
                      it!!

                  })
      }

    }
  }

  data class CreateOrUpdateReview(
    val __typename: kotlin.String,
    val review: Review?,
    val fieldErrors: kotlin.collections.List<FieldError>?
  ) {
    fun marshaller(): ResponseFieldMarshaller = object : ResponseFieldMarshaller {
      override fun marshal(writer: ResponseWriter) {
        writer.writeString(FIELDS[0], __typename)
        // When there is no review, review?.marshaller() passes null to writeObject.
        writer.writeObject(FIELDS[1], review?.marshaller()
        )
        writer.writeList(FIELDS[2], fieldErrors) { list: kotlin.collections.List<FieldError>?, _listItemWriter: ResponseWriter.ListItemWriter ->
          list?.forEach {var value: FieldError = it
              _listItemWriter.writeObject(value.marshaller()
              )
          }

        }
      }
    }
    companion object Model {
      /**
       * review and fieldErrors are marked optional (true), matching the nullable properties;
       * __typename is required.
       */
      private val FIELDS: kotlin.Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forObject("review", "review", null, true, null),
        ResponseField.forList("fieldErrors", "fieldErrors", null, true, null)
      )

      /**
       * A reply with review null and two fieldErrors items maps to
       * CreateOrUpdateReview(review=null, fieldErrors of size 2). A null fieldErrors list stays
       * null through ?.map, but a null item inside it throws at it!!.
       */
      fun map(reader: ResponseReader): CreateOrUpdateReview {
        val __typename = reader.readString(FIELDS[0])!!
        return CreateOrUpdateReview(__typename = __typename,
          review = reader.readObject(FIELDS[1]) { objectReader ->
              Review.map(objectReader)
          },
          fieldErrors = reader.readList(FIELDS[2]) { listReader ->
              listReader.readObject { objectReader ->
                  FieldError.map(objectReader)
              }
          }
                  ?.map { it ->
                      it!!

                  })
      }

    }
  }

  data class Data(
    val createOrUpdateReview: CreateOrUpdateReview
  ): Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = object : ResponseFieldMarshaller {
      override fun marshal(writer: ResponseWriter) {
        writer.writeObject(FIELDS[0], createOrUpdateReview.marshaller())
      }
    }
    companion object Model {
      /**
       * The argument map ties the field's review argument to the operation variable named review,
       * the key that valueMap supplies.
       */
      private val FIELDS: kotlin.Array<ResponseField> = arrayOf(
        ResponseField.forObject("createOrUpdateReview", "createOrUpdateReview", mapOf("review" to mapOf("kind" to "Variable", "variableName" to "review")), false, null)
      )

      fun map(reader: ResponseReader): Data {
        // The root field is required, so a reply without createOrUpdateReview throws
        // NullPointerException at the !!.
        return Data(createOrUpdateReview = reader.readObject(FIELDS[0]) { objectReader ->
            CreateOrUpdateReview.map(objectReader)
        }!!)
      }

    }
  }

  /**
   * Only review takes part, matching equals, so equal inputs give equal hash codes.
   */
  override fun hashCode(): Int {
    return review.hashCode()
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is CreateReviewMutation) return false
    if (review != other.review) return false
    return true
  }

  override fun toString(): String = "CreateReviewMutation(review=$review)"

  /**
   * responseFieldMapper creates a new instance on each call; the instance holds no state and
   * forwards to Data.map.
   */
  class ResponseMapper : ResponseFieldMapper<Data> {
    override fun map(responseReader: ResponseReader): Data {
      return Data.map(responseReader)
    }
  }
}
