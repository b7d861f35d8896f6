/*
 * Converts a photo gallery section between a GraphQL response and a Kotlin value holding a title,
 * a layout and up to three images. The companion Mapper reads fields by index from its FIELDS
 * array and builds each image through that image type's own Mapper. marshaller() writes the same
 * fields back at the same indices, so reading and writing stay aligned only while each FIELDS
 * array keeps its order. The three nested image types repeat the same two-field read and write
 * pair and differ only in type.
 */
package app.brand.fragment

import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.zennetra.content.type.BrandPhotoGalleryLayout

/**
 * Only __typename is non-null; every other property is null when the response omits it or sends
 * null, and marshaller() then writes null for it.
 */
data class BrandPhotoGallerySectionParts(
  val __typename: String,
  val title: String?,
  val layout: BrandPhotoGalleryLayout?,
  val image_1: Image_1?,
  val image_2: Image_2?,
  val image_3: Image_3?
) {
  fun marshaller(): ResponseFieldMarshaller {
    // The lambda runs only when a writer invokes it, but since every property is a val it always
    // writes the values the object was built with.
    return ResponseFieldMarshaller { writer ->
        writer.writeString(FIELDS[0], this@BrandPhotoGallerySectionParts.__typename);
        writer.writeString(FIELDS[1], this@BrandPhotoGallerySectionParts.title);
        // The enum is written as its rawValue string, the same form Mapper reads back at index 2;
        // a null layout writes null.
        writer.writeString(FIELDS[2], this@BrandPhotoGallerySectionParts.layout?.rawValue);
        // Each image delegates to its own marshaller, so the nested object is written with that
        // image's two-entry FIELDS rather than the outer array.
        writer.writeObject(FIELDS[3], this@BrandPhotoGallerySectionParts.image_1?.marshaller());
        writer.writeObject(FIELDS[4], this@BrandPhotoGallerySectionParts.image_2?.marshaller());
        writer.writeObject(FIELDS[5], this@BrandPhotoGallerySectionParts.image_3?.marshaller());
    }
  }

  data class Image_1(
    val __typename: String,
    val url: String?
  ) {
    fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller { writer ->
          writer.writeString(FIELDS[0], this@Image_1.__typename);
          writer.writeString(FIELDS[1], this@Image_1.url);
      }
    }

    companion object Mapper {
      /**
       * Inside Image_1, FIELDS resolves to this companion's array, which shadows the outer
       * Mapper's six-entry array of the same name; the false flag on __typename marks it required
       * and the true flag on url marks it optional.
       */
      private val FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("url", "url", null, true, null)
      )

      operator fun invoke(reader: ResponseReader): Image_1 {
        // !! throws NullPointerException when the reader yields no __typename, so a malformed
        // image fails the whole section parse instead of producing a partial object.
        val typename = reader.readString(FIELDS[0])!!
        val url = reader.readString(FIELDS[1])
        return Image_1(
            __typename = typename,
            url = url
        )
      }
    }
  }

  data class Image_2(
    val __typename: String,
    val url: String?
  ) {
    fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller { writer ->
          writer.writeString(FIELDS[0], this@Image_2.__typename);
          writer.writeString(FIELDS[1], this@Image_2.url);
      }
    }

    companion object Mapper {
      private val FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("url", "url", null, true, null)
      )

      operator fun invoke(reader: ResponseReader): Image_2 {
        val typename = reader.readString(FIELDS[0])!!
        val url = reader.readString(FIELDS[1])
        return Image_2(
            __typename = typename,
            url = url
        )
      }
    }
  }

  data class Image_3(
    val __typename: String,
    val url: String?
  ) {
    fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller { writer ->
          writer.writeString(FIELDS[0], this@Image_3.__typename);
          writer.writeString(FIELDS[1], this@Image_3.url);
      }
    }

    companion object Mapper {
      private val FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("url", "url", null, true, null)
      )

      operator fun invoke(reader: ResponseReader): Image_3 {
        val typename = reader.readString(FIELDS[0])!!
        val url = reader.readString(FIELDS[1])
        return Image_3(
            __typename = typename,
            url = url
        )
      }
    }
  }

  companion object Mapper {
    /**
     * Index order here is shared by invoke and marshaller(): index 2 is the enum layout and 3 to 5
     * are the images, so inserting a field means shifting every later index in both.
     */
    private val FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("title", "title", null, true, null),
        ResponseField.forEnum("layout", "layout", null, true, null),
        ResponseField.forObject("image_1", "image_1", null, true, null),
        ResponseField.forObject("image_2", "image_2", null, true, null),
        ResponseField.forObject("image_3", "image_3", null, true, null)
    )

    operator fun invoke(reader: ResponseReader): BrandPhotoGallerySectionParts {
      val typename = reader.readString(FIELDS[0])!!
      val title = reader.readString(FIELDS[1])
      // The enum arrives as a string; for "layout": null the string is null, let is skipped and
      // layout stays null, while a present string is passed to
      // BrandPhotoGalleryLayout.safeValueOf.
      val layout = reader.readString(FIELDS[2])?.let(BrandPhotoGalleryLayout.Companion::safeValueOf)
      // readObject passes the lambda a reader scoped to the nested object; when image_1 is null in
      // the response the result is null and Image_1.invoke is not called.
      val image1 = reader.readObject(FIELDS[3]) { reader2 -> Image_1.invoke(reader2) }
      val image2 = reader.readObject(FIELDS[4]) { reader2 -> Image_2.invoke(reader2) }
      val image3 = reader.readObject(FIELDS[5]) { reader2 -> Image_3.invoke(reader2) }
      return BrandPhotoGallerySectionParts(
          __typename = typename,
          title = title,
          layout = layout,
          image_1 = image1,
          image_2 = image2,
          image_3 = image3
      )
    }

    /**
     * Fragment text whose selection set matches FIELDS, including the nested __typename and url
     * for each image.
     */
    private const val QUERY_DOCUMENT: String =
        "fragment BrandPhotoGallerySectionParts on BrandPhotoGallerySection {\n" +
        "  __typename\n" +
        "  title\n" +
        "  layout\n" +
        "  image_1 {\n" +
        "    __typename\n" +
        "    url\n" +
        "  }\n" +
        "  image_2 {\n" +
        "    __typename\n" +
        "    url\n" +
        "  }\n" +
        "  image_3 {\n" +
        "    __typename\n" +
        "    url\n" +
        "  }\n" +
        "}"
  }
}
