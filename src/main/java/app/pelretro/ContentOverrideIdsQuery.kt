package app.pelretro

import c1.i
import l0.b.a.h.o
import l0.b.a.h.q_2
import l0.b.a.h.s
import l0.b.a.h.u
import l0.b.a.h.w.k
import l0.b.a.h.w.m
import l0.b.a.h.w.n

/**
 * Holds no state, so every instance reads and writes the same shape. The query document below
 * declares no variables.
 */
class ContentOverrideIdsQuery : q_2<ContentOverrideIdsQuery.Data, ContentOverrideIdsQuery.Data, o.c> {

    override fun a(autoPersistQueries: Boolean, withQueryDocument: Boolean, scalarTypeAdapters: u): i =
        l0.b.a.h.w.h.a(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters)

    override fun e(data: Data): Data = data

    override fun b(): String="80ff2480e179e297200788256ca054f338fd5e080c8f0ae46783aa0d5bc4d4b3"

    override fun name(): l0.b.a.h.p = OPERATION_NAME

    override fun d(): String = QUERY_DOCUMENT

    /**
     * The document declares no variables, so a shared value is returned instead of one built for
     * each instance.
     */
    override fun f(): o.c = o.b_3

    override fun c(): m<Data> {
        return object : m<Data> {
            override fun a(responseReader: l0.b.a.h.w.o): Data {
                return Data.map(responseReader)
            }
        }
    }

    data class Add_on_items_ids_with_buckets(
        val __typename:String,
        val category_ids:List<Int>?,
        val ab_bucket:String?
    ){
        fun marshaller(): n = object: n {
            override fun a(writer: l0.b.a.h.w.p) {
                writer.f(Add_on_items_ids_with_buckets.FIELDS[0], __typename)
                writer.d(Add_on_items_ids_with_buckets.FIELDS[1], category_ids) { value, listItemWriter ->
                    value?.forEach { value ->
                        listItemWriter.a(value)
                    }
                }
                writer.f(Add_on_items_ids_with_buckets.FIELDS[2], ab_bucket)
            }
        }
        companion object {
            /**
             * FIELDS is read by index in map and in the marshaller, so reordering it changes which
             * value lands in which property.
             */
            private val FIELDS = arrayOf(
                    s.a.i("__typename", "__typename", null, false, null),
                    s.a.g("category_ids", "category_ids", null, true, null),
                    s.a.i("ab_bucket", "ab_bucket", null, true, null)
            )
            fun map(reader: l0.b.a.h.w.o): Add_on_items_ids_with_buckets {
                // A missing __typename throws NullPointerException rather than producing a partial
                // object.
                val __typename = reader.j(FIELDS[0])!!
                // An absent list stays null, but a null entry inside a present list throws
                // NullPointerException.
                val category_ids = reader.k(FIELDS[1]) { it.readInt() } ?.map {  it -> it!! }
                val ab_bucket = reader.j(FIELDS[2])
                return Add_on_items_ids_with_buckets(
                        __typename,
                        category_ids,
                        ab_bucket
                )
            }
        }
    }

    data class Data(
        val enhanced_brand_page_ids:List<Int>,
        val add_on_items_ids_with_buckets:Add_on_items_ids_with_buckets
    ):o.b{

        companion object {
            private val FIELDS = arrayOf(
                s.a.g("enhanced_brand_page_ids", "enhanced_brand_page_ids", null, false, null),
                s.a.h("add_on_items_ids_with_buckets", "add_on_items_ids_with_buckets", null, false, null)
            )
            fun map(reader: l0.b.a.h.w.o): Data {
                // Both the list and each entry are required. An absent list or a null entry throws
                // NullPointerException, and an empty list passes through as empty.
                val enhanced_brand_page_ids = reader.k(FIELDS[0]) { it.readInt() }!!.map { it!! }
                // A missing add_on_items_ids_with_buckets object fails the whole read, even though
                // its own fields may be null.
                val add_on_items_ids_with_buckets = reader.d(FIELDS[1]) { reader ->
                    Add_on_items_ids_with_buckets.map(reader)
                }!!
                return Data(
                        enhanced_brand_page_ids,
                        add_on_items_ids_with_buckets
                )
            }
        }
        override fun marshaller(): n = object: n {
            override fun a(writer: l0.b.a.h.w.p) {
                writer.d(Data.FIELDS[0], enhanced_brand_page_ids) { value, listItemWriter ->
                    value?.forEach { value ->
                        listItemWriter.a(value)
                    }
                }
                writer.c(Data.FIELDS[1], add_on_items_ids_with_buckets.marshaller())
            }
        }
    }

    companion object Companion{
        /**
         * Field names here must match the response names in FIELDS, or map finds nothing and the
         * non-null reads throw.
         */
        private val QUERY_DOCUMENT: String = k.a(
                "query ContentOverrideIds {\n" +
                        "  enhanced_brand_page_ids\n" +
                        "  add_on_items_ids_with_buckets {\n" +
                        "    __typename\n" +
                        "    category_ids\n" +
                        "    ab_bucket\n" +
                        "  }\n" +
                        "}"
        )
        private val OPERATION_NAME = object : l0.b.a.h.p {
            override fun name(): String = "ContentOverrideIds"
        }
    }

}
