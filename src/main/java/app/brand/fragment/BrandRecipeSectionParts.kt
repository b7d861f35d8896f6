/*
 * Converts a recipe section between a GraphQL response and a Kotlin value holding text fields and
 * one optional image. The companion Mapper reads seven fields by index from its FIELDS array,
 * handing the image to Image.Mapper, and marshaller() writes the same seven back in the same
 * order. Both sides stay aligned only while that array order is unchanged.
 */
package app.brand.fragment

import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader

/**
 * Only __typename is required; the rest may be null, and ingredient_list and directions are single
 * strings rather than lists.
 */
data class BrandRecipeSectionParts(
  val __typename: String,
  val title: String?,
  val recipe_name: String?,
  val recipe_description: String?,
  val image: Image?,
  val ingredient_list: String?,
  val directions: String?
) {
  fun marshaller(): ResponseFieldMarshaller {
    return ResponseFieldMarshaller { writer ->
        writer.writeString(FIELDS[0], this@BrandRecipeSectionParts.__typename);
        writer.writeString(FIELDS[1], this@BrandRecipeSectionParts.title);
        writer.writeString(FIELDS[2], this@BrandRecipeSectionParts.recipe_name);
        writer.writeString(FIELDS[3], this@BrandRecipeSectionParts.recipe_description);
        // Index 4 is the only object field; a null image writes null, otherwise Image's own
        // marshaller writes its two fields.
        writer.writeObject(FIELDS[4], this@BrandRecipeSectionParts.image?.marshaller());
        writer.writeString(FIELDS[5], this@BrandRecipeSectionParts.ingredient_list);
        writer.writeString(FIELDS[6], this@BrandRecipeSectionParts.directions);
    }
  }

  data class Image(
    val __typename: String,
    val url: String?
  ) {
    fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller { writer ->
          writer.writeString(FIELDS[0], this@Image.__typename);
          writer.writeString(FIELDS[1], this@Image.url);
      }
    }

    companion object Mapper {
      /**
       * Within Image this array shadows the outer Mapper's FIELDS, so FIELDS[1] here is url, not
       * title.
       */
      private val FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("url", "url", null, true, null)
      )

      operator fun invoke(reader: ResponseReader): Image {
        // A missing __typename throws NullPointerException through !!, which aborts the
        // surrounding recipe parse as well.
        val typename = reader.readString(FIELDS[0])!!
        val url = reader.readString(FIELDS[1])
        return Image(
            __typename = typename,
            url = url
        )
      }
    }
  }

  companion object Mapper {
    /**
     * Seven entries in the exact order invoke reads and marshaller() writes; only __typename is
     * marked required by its false flag.
     */
    private val FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("title", "title", null, true, null),
        ResponseField.forString("recipe_name", "recipe_name", null, true, null),
        ResponseField.forString("recipe_description", "recipe_description", null, true, null),
        ResponseField.forObject("image", "image", null, true, null),
        ResponseField.forString("ingredient_list", "ingredient_list", null, true, null),
        ResponseField.forString("directions", "directions", null, true, null)
    )

    operator fun invoke(reader: ResponseReader): BrandRecipeSectionParts {
      val typename = reader.readString(FIELDS[0])!!
      val title = reader.readString(FIELDS[1])
      val recipeName = reader.readString(FIELDS[2])
      val recipeDescription = reader.readString(FIELDS[3])
      // When the response's image is null, readObject returns null without calling Image.invoke,
      // leaving image null.
      val image = reader.readObject(FIELDS[4]) { reader2 -> Image.invoke(reader2) }
      val ingredientList = reader.readString(FIELDS[5])
      val directions = reader.readString(FIELDS[6])
      return BrandRecipeSectionParts(
          __typename = typename,
          title = title,
          recipe_name = recipeName,
          recipe_description = recipeDescription,
          image = image,
          ingredient_list = ingredientList,
          directions = directions
      )
    }

    /**
     * Fragment text whose field order matches FIELDS, with image selecting its own __typename and
     * url.
     */
    private const val QUERY_DOCUMENT: String =
        "fragment BrandRecipeSectionParts on BrandRecipeSection {\n" +
        "  __typename\n" +
        "  title\n" +
        "  recipe_name\n" +
        "  recipe_description\n" +
        "  image {\n" +
        "    __typename\n" +
        "    url\n" +
        "  }\n" +
        "  ingredient_list\n" +
        "  directions\n" +
        "}"
  }
}
