/*
 * Maps a featured-product section of a GraphQL response to a typed value and back. parse reads
 * each field from a ResponseReader, and marshaller writes the same fields through a
 * ResponseWriter. Both work by index into the shared fields array, and fragmentSource gives the
 * query text those fields mirror.
 */
package app.brand.fragment

import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.apollographql.apollo.api.internal.ResponseWriter

data class BrandFeaturedProductSectionParts (
  val __typename: String,
  val title: String?,
  val catalog_item_id: Int?,
  val product_description: String?,
  val product_subtitle: String?
) {
  fun marshaller(): ResponseFieldMarshaller {
    return ResponseFieldMarshaller.invoke { writer: ResponseWriter ->
      writer.writeString(fields[0], __typename)
      writer.writeString(fields[1], title)
      // catalog_item_id is the only integer field, so it uses writeInt and readInt, paired with
      // the forInt entry at index 2.
      writer.writeInt(fields[2], catalog_item_id)
      writer.writeString(fields[3], product_description)
      writer.writeString(fields[4], product_subtitle)
    }
  }
  companion object {
    private val fields: Array<ResponseField> = arrayOf(
      ResponseField.forString("__typename", "__typename", null, false, null),
      ResponseField.forString("title", "title", null, true, null),
      ResponseField.forInt("catalog_item_id", "catalog_item_id", null, true, null),
      ResponseField.forString("product_description", "product_description", null, true, null),
      ResponseField.forString("product_subtitle", "product_subtitle", null, true, null)
    )

    val fragmentSource = """
    fragment BrandFeaturedProductSectionParts on BrandFeaturedProductSection {
      __typename
      title
      catalog_item_id
      product_description
      product_subtitle
    }""".trimIndent()

    /**
     * Only __typename is forced non-null with !!, so a response missing it throws. The four other
     * fields stay null when absent.
     */
    fun parse(reader: ResponseReader) = BrandFeaturedProductSectionParts(
      __typename = reader.readString(fields[0])!!,
      title = reader.readString(fields[1]),
      catalog_item_id = reader.readInt(fields[2]),
      product_description = reader.readString(fields[3]),
      product_subtitle = reader.readString(fields[4])
    )
  }
}
