/*
 * Converts a scroller section, holding only its type name and an optional header, between a
 * GraphQL response and a Kotlin value. Mapper reads the two fields by FIELDS index and
 * marshaller() writes them back at the same indices.
 */
package app.brand.fragment

import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader

data class BrandScrollerSectionParts(
  val __typename: String,
  val header: String?
) {
  fun marshaller(): ResponseFieldMarshaller {
    return ResponseFieldMarshaller { writer ->
        writer.writeString(FIELDS[0], this@BrandScrollerSectionParts.__typename);
        writer.writeString(FIELDS[1], this@BrandScrollerSectionParts.header);
    }
  }

  companion object Mapper {
    private val FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("header", "header", null, true, null)
    )

    operator fun invoke(reader: ResponseReader): BrandScrollerSectionParts {
      // !! makes a missing __typename throw NullPointerException, while a missing or null header
      // simply yields null.
      val typename = reader.readString(FIELDS[0])!!
      val header = reader.readString(FIELDS[1])
      return BrandScrollerSectionParts(
          __typename = typename,
          header = header
      )
    }

    private const val QUERY_DOCUMENT: String =
        "fragment BrandScrollerSectionParts on BrandScrollerSection {\n" +
        "  __typename\n" +
        "  header\n" +
        "}"
  }
}
