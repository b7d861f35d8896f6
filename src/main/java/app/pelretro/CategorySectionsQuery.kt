package app.pelretro

import c1.i
import l0.b.a.h.o
import l0.b.a.h.p
import l0.b.a.h.q_2
import l0.b.a.h.s
import l0.b.a.h.u
import l0.b.a.h.w.f
import l0.b.a.h.w.h
import l0.b.a.h.w.k
import l0.b.a.h.w.m
import l0.b.a.h.w.n

/**
 * Both limits are sent as required Int! variables, and no range check is made on either one here.
 */
data class CategorySectionsQuery(
  val category_sections_limit : Int,
  val category_tiles_limit : Int
) : q_2<CategorySectionsQuery.Data, CategorySectionsQuery.Data, o.c> {
  override fun b(): String = "eaa252d9af09a0ac39bdfd8fc9bdcfca9a944159f94d9e46dc777d36f5331d07"

  override fun d(): String = QUERY_DOCUMENT

  override fun e(data: Data?): Data? = data

  @Transient
  private val variables: o.c = object: o.c() {
    override fun c(): Map<String, Any?> {
      // These keys must match the $-variable names in QUERY_DOCUMENT and the "variableName"
      // entries in the RESPONSE_FIELDS arguments. A mismatch leaves a limit unbound.
      var result = mutableMapOf<String, Any?>()
      result["category_sections_limit"] = category_sections_limit
      result["category_tiles_limit"] = category_tiles_limit
      return result
    }

    override fun b(): f = f.invoke { writer ->
      writer.b("category_sections_limit", category_sections_limit)
      writer.b("category_tiles_limit", category_tiles_limit)
    }
  }

  override fun f(): o.c = variables

  override fun a(
    autoPersistQueries: Boolean,
    withQueryDocument: Boolean,
    scalarTypeAdapters: u
  ): i = h.a(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters)

  override fun c(): m<Data> = m { reader -> Data(reader) }

  companion object {
    val QUERY_DOCUMENT: String = k.a(
        "query CategorySections(\$category_sections_limit: Int!, \$category_tiles_limit: Int!) {\n" +
        "  category_sections(limit: \$category_sections_limit) {\n" +
        "    __typename\n" +
        "    title\n" +
        "    url_path\n" +
        "    category_tiles(limit: \$category_tiles_limit) {\n" +
        "      __typename\n" +
        "      title\n" +
        "      url_path\n" +
        "      image_url\n" +
        "    }\n" +
        "  }\n" +
        "}"
    )

    val OPERATION_NAME: p = object: p {
      override fun name(): String = "CategorySections"
    }

  }

  override fun name(): p = OPERATION_NAME

  data class Data(
    val category_sections : List<Category_section>
  ) : o.b {
    override fun marshaller(): n = n() { writer ->
      writer.d(
      RESPONSE_FIELDS[0],
      category_sections,
      { `value`, listItemWriter ->
      	`value`?.forEach { value -> listItemWriter.b(
      		value.marshaller())
      	}
      }
      )
    }
    companion object {
      /**
       * The fourth argument matches the Kotlin nullability. It is false here because
       * category_sections is non-null.
       */
      val RESPONSE_FIELDS: Array<s> = arrayOf(
	      s.g(
	        "category_sections",
	        "category_sections",
	        mapOf(
	          "limit" to mapOf(
	            "kind" to "Variable",
	            "variableName" to "category_sections_limit"
	          )
	        ),
	        false,
	        null
	      )
	    )

      /**
       * A null list, or a null item in it, fails with NullPointerException rather than giving an
       * empty or partial result.
       */
      operator fun invoke(reader: l0.b.a.h.w.o): Data = Data(
        		category_sections = reader.k<Category_section>(RESPONSE_FIELDS[0]) { reader ->
        		reader.b<Category_section> { reader -> Category_section(reader) }
        	}!!.map { it!! }
        		        	
      )
    }
  }

  data class Category_section(

	
	  val __typename : String
,
	
	  val title : String
,
	
	  val url_path : String
,
	
	  val category_tiles : List<Category_tile>
	
) {
    companion object {
      /**
       * Entry order matters. invoke and marshaller read and write by index, so reordering this
       * array means updating both.
       */
      val RESPONSE_FIELDS: Array<s> = arrayOf(
	  	s.i(
	      "__typename",
	      "__typename",
	      null,
	      false,
	      null
	    ),
	
	  	s.i(
	      "title",
	      "title",
	      null,
	      false,
	      null
	    ),
	
	  	s.i(
	      "url_path",
	      "url_path",
	      null,
	      false,
	      null
	    ),
	
	  	s.g(
	      "category_tiles",
	      "category_tiles",
	      mapOf(
	        "limit" to mapOf(
	          "kind" to "Variable",
	          "variableName" to "category_tiles_limit"
	        )
	      ),
	      false,
	      null
	    )
	  )

      /**
       * The three strings and the tile list are forced with !!. A null from the reader for any of
       * them throws.
       */
      operator fun invoke(reader: l0.b.a.h.w.o): Category_section = Category_section(
          __typename = reader.j(RESPONSE_FIELDS[0])!!,
          title = reader.j(RESPONSE_FIELDS[1])!!,
          url_path = reader.j(RESPONSE_FIELDS[2])!!,
          category_tiles = reader.k<Category_tile>(RESPONSE_FIELDS[3]) { reader ->
        	reader.b<Category_tile> { reader -> Category_tile(reader) }
        }!!.map { it!! }
        )
    }

    fun marshaller(): n = n() { writer ->
      writer.f(
      RESPONSE_FIELDS[0],
      __typename
      )
      writer.f(
      RESPONSE_FIELDS[1],
      title
      )
      writer.f(
      RESPONSE_FIELDS[2],
      url_path
      )
      writer.d(
      RESPONSE_FIELDS[3],
      category_tiles,
      { `value`, listItemWriter ->
      	`value`?.forEach { value -> listItemWriter.b(
      		value.marshaller())
      	}
      }
      )
    }
  }

  data class Category_tile(

	
	  val __typename : String
,
	
	  val title : String?
,
	
	  val url_path : String?
,
	
	  val image_url : String?
	
) {
    companion object {
      /**
       * Only __typename is marked false. The other three are true, matching their String?
       * properties.
       */
      val RESPONSE_FIELDS: Array<s> = arrayOf(
	  	s.i(
	      "__typename",
	      "__typename",
	      null,
	      false,
	      null
	    ),
	
	  	s.i(
	      "title",
	      "title",
	      null,
	      true,
	      null
	    ),
	
	  	s.i(
	      "url_path",
	      "url_path",
	      null,
	      true,
	      null
	    ),
	
	  	s.i(
	      "image_url",
	      "image_url",
	      null,
	      true,
	      null
	    )
	  )

      /**
       * Only __typename is required. A tile with a missing title, url_path or image_url still
       * parses, and keeps null there.
       */
      operator fun invoke(reader: l0.b.a.h.w.o): Category_tile = Category_tile(
          __typename = reader.j(RESPONSE_FIELDS[0])!!,
          title = reader.j(RESPONSE_FIELDS[1]),
          url_path = reader.j(RESPONSE_FIELDS[2]),
          image_url = reader.j(RESPONSE_FIELDS[3])
        )
    }

    /**
     * Null values are passed to the writer as they are, so a round trip keeps absent tile fields
     * absent.
     */
    fun marshaller(): n = n() { writer ->
      writer.f(
      RESPONSE_FIELDS[0],
      __typename
      )
      writer.f(
      RESPONSE_FIELDS[1],
      title
      )
      writer.f(
      RESPONSE_FIELDS[2],
      url_path
      )
      writer.f(
      RESPONSE_FIELDS[3],
      image_url
      )
    }
  }


}
