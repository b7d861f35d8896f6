package app.brand.fragment

import l0.b.a.h.s
import l0.b.a.h.w.n
import l0.b.a.h.w.o

/**
 * Holds only __typename and a header that may be null.
 */
data class BrandScrollerSectionParts(
  val __typename: String,
  val header: String?
) {
  fun marshaller(): n {
    return n { writer ->
        writer.f(FIELDS[0], this@BrandScrollerSectionParts.__typename);
        writer.f(FIELDS[1], this@BrandScrollerSectionParts.header);
    }
  }

  companion object Mapper {
    /**
     * marshaller() and invoke() both use positions 0 and 1.
     */
    private val FIELDS: Array<s> = arrayOf(
        s.a.i("__typename", "__typename", null, false, null),
        s.a.i("header", "header", null, true, null)
    )

    operator fun invoke(reader: o): BrandScrollerSectionParts {
      // A null __typename throws NullPointerException here, while a null header is kept as null.
      val typename = reader.j(FIELDS[0])!!
      val header = reader.j(FIELDS[1])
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
