/*
 * Converts a featured-content section of a GraphQL response to and from a typed value. parse reads
 * each field from a ResponseReader and marshaller writes it back through a ResponseWriter, and
 * both index the same companion fields array. The nested Image type repeats that pattern for the
 * image object, and the outer parse and marshaller delegate to it. fragmentSource holds the query
 * text these fields mirror, so a field added there needs a matching entry at the same index in
 * fields, parse and marshaller.
 */
package app.brand.fragment

import com.zennetra.content.type.BrandFeaturedContent
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.apollographql.apollo.api.internal.ResponseWriter

data class BrandFeaturedContentSectionParts (
  val __typename: String,
  val title: String?,
  val type: BrandFeaturedContent?,
  val video: String?,
  val image: Image?,
  val main_copy: String?,
  val sub_copy: String?
) {
  fun marshaller(): ResponseFieldMarshaller {
    return ResponseFieldMarshaller.invoke { writer: ResponseWriter ->
      writer.writeString(fields[0], __typename)
      writer.writeString(fields[1], title)
      // The enum is written as its rawValue string, the reverse of parse, which reads a string and
      // maps it through safeValueOf. A null type writes null.
      writer.writeString(fields[2], type?.rawValue)
      writer.writeString(fields[3], video)
      // A null image passes a null marshaller instead of calling Image.marshaller.
      writer.writeObject(fields[4], image?.marshaller())
      writer.writeString(fields[5], main_copy)
      writer.writeString(fields[6], sub_copy)
    }
  }
  companion object {
    /**
     * Order matters because parse and marshaller work by index: 0 is __typename, 4 is image and 6
     * is sub_copy. Only __typename is marked non-optional.
     */
    private val fields: Array<ResponseField> = arrayOf(
      ResponseField.forString("__typename", "__typename", null, false, null),
      ResponseField.forString("title", "title", null, true, null),
      ResponseField.forEnum("type", "type", null, true, null),
      ResponseField.forString("video", "video", null, true, null),
      ResponseField.forObject("image", "image", null, true, null),
      ResponseField.forString("main_copy", "main_copy", null, true, null),
      ResponseField.forString("sub_copy", "sub_copy", null, true, null)
    )

    val fragmentSource = """
    fragment BrandFeaturedContentSectionParts on BrandFeaturedContentSection {
      __typename
      title
      type
      video
      image {
        __typename
        url
      }
      main_copy
      sub_copy
    }""".trimIndent()

    /**
     * __typename is asserted non-null with !!, so a response without it throws. Every other field
     * may come back null.
     */
    fun parse(reader: ResponseReader) = BrandFeaturedContentSectionParts(
      __typename = reader.readString(fields[0])!!,
      title = reader.readString(fields[1]),
      type = reader.readString(fields[2])?.let { BrandFeaturedContent.safeValueOf(it) },
      video = reader.readString(fields[3]),
      image = reader.readObject(fields[4]) { reader: ResponseReader -> Image.parse(reader) },
      main_copy = reader.readString(fields[5]),
      sub_copy = reader.readString(fields[6])
    )
  }
  data class Image (
    val __typename: String,
    val url: String?
  ) {
    fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller.invoke { writer: ResponseWriter ->
        writer.writeString(fields[0], __typename)
        writer.writeString(fields[1], url)
      }
    }
    companion object {
      private val fields: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("url", "url", null, true, null)
      )

      /**
       * The image object needs its own __typename and throws without one, while url may be null.
       */
      fun parse(reader: ResponseReader) = Image(
        __typename = reader.readString(fields[0])!!,
        url = reader.readString(fields[1])
      )
    }
  }
}
