/*
 * Maps a paragraph section of a GraphQL response to a typed value and back. parse and marshaller
 * share the index order of the fields array, and fragmentSource gives the matching query text.
 */
package app.brand.fragment

import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.apollographql.apollo.api.internal.ResponseWriter

data class BrandParagraphSectionParts (
  val __typename: String,
  val paragraph1: String,
  val paragraph2: String?
) {
  fun marshaller(): ResponseFieldMarshaller {
    return ResponseFieldMarshaller.invoke { writer: ResponseWriter ->
      writer.writeString(fields[0], __typename)
      writer.writeString(fields[1], paragraph1)
      writer.writeString(fields[2], paragraph2)
    }
  }
  companion object {
    private val fields: Array<ResponseField> = arrayOf(
      ResponseField.forString("__typename", "__typename", null, false, null),
      ResponseField.forString("paragraph1", "paragraph1", null, false, null),
      ResponseField.forString("paragraph2", "paragraph2", null, true, null)
    )

    val fragmentSource = """
    fragment BrandParagraphSectionParts on BrandParagraphSection {
      __typename
      paragraph1
      paragraph2
    }""".trimIndent()

    /**
     * Both __typename and paragraph1 are declared non-optional and asserted with !!, so a response
     * lacking either one throws. Only paragraph2 may be null.
     */
    fun parse(reader: ResponseReader) = BrandParagraphSectionParts(
      __typename = reader.readString(fields[0])!!,
      paragraph1 = reader.readString(fields[1])!!,
      paragraph2 = reader.readString(fields[2])
    )
  }
}
