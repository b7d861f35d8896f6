package app.reviews

import app.review.type.ReviewInput
import app.review.type.ScalarType
import c1.i
import l0.b.a.h.n
import l0.b.a.h.o
import l0.b.a.h.p
import l0.b.a.h.s
import l0.b.a.h.u
import l0.b.a.h.w.h
import l0.b.a.h.w.k
import l0.b.a.h.w.m

class CreateReviewMutation(
  val review: ReviewInput
) : n<CreateReviewMutation.Data, CreateReviewMutation.Data, o.c> {

  /**
   * Kept out of Java serialization. It reads review from the enclosing instance on every call.
   */
  @Transient
  private val variables: o.c = object : o.c() {
    override fun b(): l0.b.a.h.w.f = object : l0.b.a.h.w.f {
      override fun marshal(writer: l0.b.a.h.w.g) {
        writer.e("review", review.marshaller()
        )
      }
    }
    override fun c(): Map<String, Any> {
      return LinkedHashMap<String, Any>().apply {
        // This key must match the $review variable in QUERY_DOCUMENT and the variableName in
        // Data's FIELDS. Otherwise the argument is not bound.
        put("review", review)
      }
    }
  }

  override fun a(autoPersistQueries: Boolean, withQueryDocument: Boolean, scalarTypeAdapters: u): i = h.a(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters)

  override fun c(): m<Data> = ResponseMapper()

  override fun d(): String = QUERY_DOCUMENT

  override fun f(): o.c = variables

  override fun name(): p = OPERATION_NAME

  override fun b(): String = "fc83a95d1d09bdbc5ecde833f6ad0c02ebda9aeb3ddd92331dd92f710bdf064f"

  /**
   * The parsed Data is returned as-is, with no wrapping.
   */
  override fun e(byte: Data): Data = byte

  companion object Model {
    private val QUERY_DOCUMENT: kotlin.String = k.a(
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

    private val OPERATION_NAME: p = object : p {
      override fun name(): kotlin.String {
        return "CreateReviewMutation"
      }

    }
  }

  data class Review(
    val __typename: kotlin.String,
    val uuid: kotlin.String
  ) {
    fun marshaller(): l0.b.a.h.w.n = object : l0.b.a.h.w.n {
      override fun a(writer: l0.b.a.h.w.p) {
        val property: s = FIELDS[0]
        writer.f(property, __typename)
        writer.b(FIELDS[1] as s.d, uuid)
      }
    }
    companion object Model {
      /**
       * Fields are read by position. Reordering this array breaks both marshaller and map.
       */
      private val FIELDS: kotlin.Array<s> = arrayOf(
        s.a.i("__typename", "__typename", null, false, null),
        s.a.b("uuid", "uuid", null, false, ScalarType.ID, null)
      )

      fun map(reader: l0.b.a.h.w.o): Review {
        // The !! makes a missing __typename or uuid throw instead of yielding a partial Review.
        val __typename = reader.j(FIELDS[0])!!
        val uuid = reader.c<kotlin.String>(FIELDS[1] as s.d)!!
        return Review(__typename = __typename, uuid = uuid)
      }

    }
  }

  data class FieldError(
    val __typename: kotlin.String,
    val field_: kotlin.collections.List<kotlin.String>,
    val message: kotlin.collections.List<kotlin.String>
  ) {
    fun marshaller(): l0.b.a.h.w.n = object : l0.b.a.h.w.n {
      override fun a(writer: l0.b.a.h.w.p) {
        writer.f(FIELDS[0], __typename)
        writer.d(FIELDS[1], field_) { list: kotlin.collections.List<kotlin.String>?, _listItemWriter: l0.b.a.h.w.p.b ->
          list?.forEach {var value: kotlin.String = it
              _listItemWriter.c(value)
          }

        }
        writer.d(FIELDS[2], message) { list: kotlin.collections.List<kotlin.String>?, _listItemWriter: l0.b.a.h.w.p.b ->
          list?.forEach {var value: kotlin.String = it
              _listItemWriter.c(value)
          }

        }
      }
    }
    companion object Model {
      private val FIELDS: kotlin.Array<s> = arrayOf(
        s.a.i("__typename", "__typename", null, false, null),
        s.a.g("field", "field", null, false, null),
        s.a.g("message", "message", null, false, null)
      )

      fun map(reader: l0.b.a.h.w.o): FieldError {
        val __typename = reader.j(FIELDS[0])!!
        // Both lists must be present, and every item must be non-null. Otherwise the !! calls
        // throw.
        return FieldError(__typename = __typename,
          field_ = reader.k(FIELDS[1]) { listReader: l0.b.a.h.w.o.b -> listReader.readString() }
                  !!.map { it ->
                      it!!

                  },
          message = reader.k(FIELDS[2]) { listReader: l0.b.a.h.w.o.b -> listReader.readString() }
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
    fun marshaller(): l0.b.a.h.w.n = object : l0.b.a.h.w.n {
      override fun a(writer: l0.b.a.h.w.p) {
        writer.f(FIELDS[0], __typename)
        writer.c(FIELDS[1], review?.marshaller()
        )
        writer.d(FIELDS[2], fieldErrors) { list: kotlin.collections.List<FieldError>?, _listItemWriter: l0.b.a.h.w.p.b ->
          list?.forEach {var value: FieldError = it
              _listItemWriter.b(value.marshaller()
              )
          }

        }
      }
    }
    companion object Model {
      private val FIELDS: kotlin.Array<s> = arrayOf(
        s.a.i("__typename", "__typename", null, false, null),
        s.a.h("review", "review", null, true, null),
        s.a.g("fieldErrors", "fieldErrors", null, true, null)
      )

      fun map(reader: l0.b.a.h.w.o): CreateOrUpdateReview {
        val __typename = reader.j(FIELDS[0])!!
        // review and fieldErrors may be absent and then stay null. A present fieldErrors list
        // still throws on a null entry.
        return CreateOrUpdateReview(__typename = __typename,
          review = reader.d(FIELDS[1]) { objectReader ->
              Review.map(objectReader)
          },
          fieldErrors = reader.k(FIELDS[2]) { listReader ->
              listReader.b { objectReader ->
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
  ): o.b {
    override fun marshaller(): l0.b.a.h.w.n = object : l0.b.a.h.w.n {
      override fun a(writer: l0.b.a.h.w.p) {
        writer.c(FIELDS[0], createOrUpdateReview.marshaller())
      }
    }
    companion object Model {
      /**
       * The argument map binds the operation variable review to createOrUpdateReview's review
       * argument.
       */
      private val FIELDS: kotlin.Array<s> = arrayOf(
        s.a.h("createOrUpdateReview", "createOrUpdateReview", mapOf("review" to mapOf("kind" to "Variable", "variableName" to "review")), false, null)
      )

      fun map(reader: l0.b.a.h.w.o): Data {
        // createOrUpdateReview is declared non-null, so a null result throws here.
        return Data(createOrUpdateReview = reader.d(FIELDS[0]) { objectReader ->
            CreateOrUpdateReview.map(objectReader)
        }!!)
      }

    }
  }

  /**
   * Only review takes part, matching equals, so equal mutations hash alike.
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

  class ResponseMapper : m<Data> {
    override fun a(responseReader: l0.b.a.h.w.o): Data {
      return Data.map(responseReader)
    }
  }
}
