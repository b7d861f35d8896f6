package app.brand.fragment

import l0.b.a.h.s
import l0.b.a.h.w.n
import l0.b.a.h.w.o

/**
 * Holds one recipe section. Every property except __typename may be null.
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
  /**
   * Writes in FIELDS index order. The image sits at index 4, between recipe_description and
   * ingredient_list, and a null image writes null rather than a nested marshaller.
   */
  fun marshaller(): n {
    return n { writer ->
        writer.f(FIELDS[0], this@BrandRecipeSectionParts.__typename);
        writer.f(FIELDS[1], this@BrandRecipeSectionParts.title);
        writer.f(FIELDS[2], this@BrandRecipeSectionParts.recipe_name);
        writer.f(FIELDS[3], this@BrandRecipeSectionParts.recipe_description);
        writer.c(FIELDS[4], this@BrandRecipeSectionParts.image?.marshaller());
        writer.f(FIELDS[5], this@BrandRecipeSectionParts.ingredient_list);
        writer.f(FIELDS[6], this@BrandRecipeSectionParts.directions);
    }
  }

  data class Image(
    val __typename: String,
    val url: String?
  ) {
    fun marshaller(): n {
      return n { writer ->
          writer.f(FIELDS[0], this@Image.__typename);
          writer.f(FIELDS[1], this@Image.url);
      }
    }

    /**
     * Inside Image, this two-entry FIELDS shadows the outer seven-entry array.
     */
    companion object Mapper {
      private val FIELDS: Array<s> = arrayOf(
          s.a.i("__typename", "__typename", null, false, null),
          s.a.i("url", "url", null, true, null)
      )

      operator fun invoke(reader: o): Image {
        // A null __typename throws NullPointerException here.
        val typename = reader.j(FIELDS[0])!!
        val url = reader.j(FIELDS[1])
        return Image(
            __typename = typename,
            url = url
        )
      }
    }
  }

  companion object Mapper {
    /**
     * marshaller() and invoke() both use positions 0 through 6, so moving an entry shifts every
     * later lookup.
     */
    private val FIELDS: Array<s> = arrayOf(
        s.a.i("__typename", "__typename", null, false, null),
        s.a.i("title", "title", null, true, null),
        s.a.i("recipe_name", "recipe_name", null, true, null),
        s.a.i("recipe_description", "recipe_description", null, true, null),
        s.a.h("image", "image", null, true, null),
        s.a.i("ingredient_list", "ingredient_list", null, true, null),
        s.a.i("directions", "directions", null, true, null)
    )

    operator fun invoke(reader: o): BrandRecipeSectionParts {
      val typename = reader.j(FIELDS[0])!!
      val title = reader.j(FIELDS[1])
      val recipeName = reader.j(FIELDS[2])
      val recipeDescription = reader.j(FIELDS[3])
      val image = reader.d(FIELDS[4]) { reader2 -> Image.invoke(reader2) }
      val ingredientList = reader.j(FIELDS[5])
      val directions = reader.j(FIELDS[6])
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
     * Names the same fields as FIELDS. Keep both in step, or a field added only here is never
     * read.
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
