/*
 * Converts one Review object from a GraphQL response into a Kotlin value and back. The companion's
 * FIELDS array is shared by invoke, which reads from a ResponseReader, and by marshaller, which
 * writes to a writer. Both walk FIELDS by index in the same order. A field that is added or moved
 * must therefore change FIELDS, invoke, marshaller and QUERY_DOCUMENT together.
 */
package app.review.fragment

import app.review.type.CustomType
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader

data class ReviewFragment(
  val __typename: String,
  val id: String,
  val title: String?,
  val body: String?,
  val displayName: String?,
  val rating: Int?,
  val createdAt: Any,
  val verifiedBuyer: Boolean,
  val source: String?
) {
  fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
    writer.writeString(FIELDS[0], __typename)
    // id and createdAt go through writeCustom with their CustomTypeField, so the scalar type
    // attached to that field decides how the value is encoded.
    writer.writeCustom(FIELDS[1] as ResponseField.CustomTypeField, id)
    writer.writeString(FIELDS[2], title)
    writer.writeString(FIELDS[3], body)
    writer.writeString(FIELDS[4], displayName)
    writer.writeInt(FIELDS[5], rating)
    writer.writeCustom(FIELDS[6] as ResponseField.CustomTypeField, createdAt)
    writer.writeBoolean(FIELDS[7], verifiedBuyer)
    writer.writeString(FIELDS[8], source)
  }

  // Prints the GraphQL type name rather than the class name.
  override fun toString(): String = "Review(__typename=" + __typename + ", id=" + id + ", title=" + title +
      ", body=" + body + ", displayName=" + displayName + ", rating=" + rating + ", createdAt=" + createdAt +
      ", verifiedBuyer=" + verifiedBuyer + ", source=" + source + ")"

  companion object {
    /**
     * Index i here must match the i used in invoke and marshaller. The fourth argument is the
     * optional flag: every field marked false is unwrapped with !! in invoke.
     */
    private val FIELDS: Array<ResponseField> = arrayOf(
      ResponseField.forString("__typename", "__typename", null, false, null),
      ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
      ResponseField.forString("title", "title", null, true, null),
      ResponseField.forString("body", "body", null, true, null),
      ResponseField.forString("displayName", "displayName", null, true, null),
      ResponseField.forInt("rating", "rating", null, true, null),
      ResponseField.forCustomType("createdAt", "createdAt", null, false, CustomType.ISO8601DATETIME,
          null),
      ResponseField.forBoolean("verifiedBuyer", "verifiedBuyer", null, false, null),
      ResponseField.forString("source", "source", null, true, null)
    )

    /**
     * Fragment text whose field list mirrors FIELDS in the same order.
     */
    private val QUERY_DOCUMENT: String = "fragment review on Review {\n" +
        "  __typename\n" +
        "  id\n" +
        "  title\n" +
        "  body\n" +
        "  displayName\n" +
        "  rating\n" +
        "  createdAt\n" +
        "  verifiedBuyer\n" +
        "  source\n" +
        "}"

    operator fun invoke(reader: ResponseReader): ReviewFragment = reader.run {
      // Non-optional fields use !!, so a null __typename, id, createdAt or verifiedBuyer throws a
      // NullPointerException instead of producing a partial fragment.
      val __typename = readString(FIELDS[0])!!
      val id = readCustomType<String>(FIELDS[1] as ResponseField.CustomTypeField)!!
      val title = readString(FIELDS[2])
      val body = readString(FIELDS[3])
      val displayName = readString(FIELDS[4])
      val rating = readInt(FIELDS[5])
      // createdAt is read as Any because CustomType.ISO8601DATETIME maps to kotlin.Any.
      val createdAt = readCustomType<Any>(FIELDS[6] as ResponseField.CustomTypeField)!!
      val verifiedBuyer = readBoolean(FIELDS[7])!!
      val source = readString(FIELDS[8])
      ReviewFragment(
        __typename = __typename,
        id = id,
        title = title,
        body = body,
        displayName = displayName,
        rating = rating,
        createdAt = createdAt,
        verifiedBuyer = verifiedBuyer,
        source = source
      )
    }
  }
}
