package app.pelretro

import c1.i
import com.zennetra.content.type.CustomType
import l0.b.a.h.o
import l0.b.a.h.q_2
import l0.b.a.h.s
import l0.b.a.h.u
import l0.b.a.h.w.k
import l0.b.a.h.w.m
import l0.b.a.h.w.n

/**
 * As a data class, equality and hashing use only category_id, and the variables object is not part
 * of them.
 */
data class PopularCategoriesQuery(val category_id: String) : q_2<PopularCategoriesQuery.Data, PopularCategoriesQuery.Data, o.c> {

    /**
     * Excluded from Java serialization. It holds only closures over category_id.
     */
    @Transient
    private val variables: o.c = object : o.c() {
        override fun b(): l0.b.a.h.w.f = object : l0.b.a.h.w.f {
            override fun marshal(writer: l0.b.a.h.w.g) {
                // Sent with the ID type to match `$category_id: ID!` in the document. The key must
                // match the variable name there.
                writer.d("category_id", CustomType.ID, category_id)
            }
        }

        // Uses the same key and value as the writer above, so both views of the variables agree.
        override fun c(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
            put("category_id", category_id)
        }
    }

    override fun a(autoPersistQueries: Boolean, withQueryDocument: Boolean, scalarTypeAdapters: u): i =
        l0.b.a.h.w.h.a(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters)

    override fun e(data: Data): Data = data

    override fun b(): String="9c98d6afe71cac4b8e53f4e1ec4f78a5e912c7df2347ae73b1e1399a7ebb6a6f"

    override fun name(): l0.b.a.h.p = OPERATION_NAME

    override fun d(): String = QUERY_DOCUMENT

    override fun f(): o.c = variables

    override fun c(): m<Data> {
        return object : m<Data> {
            override fun a(responseReader: l0.b.a.h.w.o): Data {
                return Data.map(responseReader)
            }
        }
    }

    data class Popular_category(
        val __typename:String,
        val category_id:Int,
        val title:String
    ){
        fun marshaller(): n = object: n {
            override fun a(writer: l0.b.a.h.w.p) {
                writer.f(Popular_category.FIELDS[0], __typename)
                // category_id is an Int in the response, while the query variable of the same name
                // is a String.
                writer.a(Popular_category.FIELDS[1], category_id)
                writer.f(Popular_category.FIELDS[2], title)
            }
        }
        companion object {
            private val FIELDS = arrayOf(
                    s.a.i("__typename", "__typename", null, false, null),
                    s.a.f("category_id", "category_id", null, false, null),
                    s.a.i("title", "title", null, false, null)
            )
            fun map(reader: l0.b.a.h.w.o): Popular_category {
                val __typename = reader.j(FIELDS[0])!!
                val category_id = reader.e(FIELDS[1])!!
                val title = reader.j(FIELDS[2])!!
                return Popular_category(
                        __typename,
                        category_id,
                        title
                )
            }
        }
    }

    data class Data(
        val popular_categories:List<Popular_category>
    ):o.b{

        companion object {
            private val FIELDS = arrayOf(
                s.a.g("popular_categories", "popular_categories", mapOf("category_id" to mapOf("kind" to "Variable", "variableName" to "category_id")), false, null)
            )
            fun map(reader: l0.b.a.h.w.o): Data {
                // Each list entry is read as a nested object. An absent list or a null entry
                // throws NullPointerException, while an empty list yields an empty Data.
                val popular_categories = reader.k(FIELDS[0]) { it.b { reader ->
                    Popular_category.map(reader)
                } }!!.map { it!! }
                return Data(
                        popular_categories
                )
            }
        }
        override fun marshaller(): n = object: n {
            override fun a(writer: l0.b.a.h.w.p) {
                writer.d(Data.FIELDS[0], popular_categories) { value, listItemWriter ->
                    value?.forEach { value ->
                        listItemWriter.b(value.marshaller())
                    }
                }
            }
        }
    }
    companion object Companion{
        private val QUERY_DOCUMENT: String = k.a(
            "query PopularCategories(\$category_id: ID!) {\n" +
                    "  popular_categories(category_id: \$category_id) {\n" +
                    "    __typename\n" +
                    "    category_id\n" +
                    "    title\n" +
                    "  }\n" +
                    "}"
        )
        private val OPERATION_NAME = object : l0.b.a.h.p {
            override fun name(): String = "PopularCategories"
        }
    }
}
