package app.pelretro

import com.zennetra.content.type.CustomType
import com.zennetra.content.type.RegionDepth
import l0.b.a.h.o
import l0.b.a.h.p
import l0.b.a.h.q_2
import l0.b.a.h.s
import l0.b.a.h.u
import l0.b.a.h.w.f
import l0.b.a.h.w.g
import l0.b.a.h.w.h
import l0.b.a.h.w.k
import l0.b.a.h.w.m
import l0.b.a.h.w.n

/**
 * Equality, hashing and toString rest on category_id alone, so two queries built with the same id
 * compare equal.
 */
class PopularRegionsQuery(val category_id: String) : q_2<PopularRegionsQuery.Data, PopularRegionsQuery.Data, o.c> {

    override fun e(data: Data) = data

    override fun f() = this@PopularRegionsQuery.variables

    override fun a(sendQueryDocument: Boolean, autoPersist: Boolean, scalarTypeAdapters: u) =
        h.a(this, sendQueryDocument, autoPersist, scalarTypeAdapters)

    /**
     * Every response is read through Data.map, which throws on a missing list or a missing entry.
     */
    override fun c(): m<Data> = m { responseReader -> Data.map(responseReader) }

    override fun name() = OPERATION_NAME

    override fun d() = QUERY_DOCUMENT

    override fun b() = "d960c32183c3a66e10f0495c090749335b81563515eb6801ddb19ac1fe17ec1e"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PopularRegionsQuery) return false
        if (this.category_id != other.category_id) return false
        return true
    }

    override fun hashCode(): Int {
        return category_id.hashCode()
    }

    override fun toString(): String = "PopularRegionsQuery(category_id=$category_id)"

    /**
     * Holds the whole response; an empty popular_regions list is a valid result.
     */
    class Data(val popular_regions: List<PopularRegion>) : o.b {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Data) return false
            if (this.popular_regions != other.popular_regions) return false
            return true
        }

        override fun hashCode(): Int {
            return popular_regions.hashCode()
        }

        override fun toString(): String = "Data(popular_regions=$popular_regions)"

        override fun marshaller() = n {
            // Writes the list under FIELDS[0], one entry per region through that region's own
            // marshaller.
            it.d(FIELDS[0], popular_regions) { value, listItemWriter ->
                value?.forEach { region -> listItemWriter.b(region.marshaller()) }
            }
        }

        companion object {
            fun map(reader: l0.b.a.h.w.o): Data {
                // Both the list and each element are asserted with !!, so a null list or a null
                // entry throws rather than yielding a partial Data.
                val popularRegions = reader.k(FIELDS[0]) { reader ->
                    reader.b { reader -> PopularRegion.map(reader) }
                }!!.map { it!! }
                return Data(popular_regions = popularRegions)
            }

            /**
             * popular_regions takes category_id bound to the query variable of the same name,
             * which has to match the key put into the variables map.
             */
            private val FIELDS = arrayOf(
                s.a.g(
                    "popular_regions",
                        "popular_regions",
                        mapOf(
                            "category_id" to mapOf(
                                "kind" to "Variable",
                                "variableName" to "category_id")),
                        false,
                        null
                )
             )
        }
    }

    class PopularRegion(
        val __typename: String,
        val regionId: Int,
        val title: String,
        val level: RegionDepth?
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is PopularRegion) return false
            if (this.__typename != other.__typename) return false
            if (this.regionId != other.regionId) return false
            if (this.title != other.title) return false
            if (this.level != other.level) return false
            return true
        }

        override fun hashCode(): Int {
            var result = __typename.hashCode()
            // regionId is an Int, so it enters the 31-multiplier chain directly; a null level adds
            // 0.
            result = 31 * result + regionId
            result = 31 * result + title.hashCode()
            result = 31 * result + (level?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String =
            "Popular_region(__typename=$__typename, region_id=$regionId, title=$title, level=$level)"

        /**
         * Writes in FIELDS index order; level goes out as its rawValue, or null when level is
         * null.
         */
        fun marshaller() = n {
            it.f(FIELDS[0], __typename)
            it.a(FIELDS[1], regionId)
            it.f(FIELDS[2], title)
            it.f(FIELDS[3], level?.rawValue)
        }

        companion object {
            fun map(reader: l0.b.a.h.w.o): PopularRegion {
                // __typename, region_id and title are asserted non-null and throw when absent;
                // only level may be missing.
                val typename = reader.j(FIELDS[0])!!
                val regionId = reader.e(FIELDS[1])!!
                val title = reader.j(FIELDS[2])!!
                val level = reader.j(FIELDS[3])
                // A missing level stays null and is never passed to RegionDepth.safeValueOf.
                return PopularRegion(
                    __typename = typename,
                    regionId = regionId,
                    title = title,
                    level = if (level == null) null else RegionDepth.safeValueOf(level)
                )
            }

            /**
             * map and marshaller address fields by index, so reordering entries changes which
             * field each index reads. The fourth argument is true only for level, the one field
             * read without !!.
             */
            private val FIELDS = arrayOf(
                    s.a.i(
                    "__typename",
                    "__typename",
                    null,
                    false,
                    null
               ),
                    s.a.f(
                    "region_id",
                    "region_id",
                    null,
                    false,
                    null
               ),
                    s.a.i(
                    "title",
                    "title",
                    null,
                    false,
                    null
               ),
                    s.a.d(
                    "level",
                    "level",
                    null,
                    true,
                    null
               )
            )
        }
    }

    // Query variables, both as a value map and as marshalled input fields
    @Transient
    private val variables = object : o.c {
        // Builds a new map on every call, so a caller that changes the result leaves later calls
        // unaffected.
        override fun c(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
            this["category_id"] = this@PopularRegionsQuery.category_id
        }

        override fun b() = object : f {
            override fun marshal(writer: g) {
                // Written as CustomType.ID to match the ID! type of the variable in
                // QUERY_DOCUMENT.
                writer.d("category_id", CustomType.ID, this@PopularRegionsQuery.category_id)
            }
        }
    }

    companion object {
        /**
         * ${'$'} puts a literal dollar sign into the string. The variable name and selected fields
         * have to stay in step with the variables object and the FIELDS arrays.
         */
        private val QUERY_DOCUMENT: String = k.a(
                "query PopularRegions(${'$'}category_id: ID!) {\n" +
                "  popular_regions(category_id: ${'$'}category_id) {\n" +
                "    __typename\n" +
                "    region_id\n" +
                "    title\n" +
                "    level\n" +
                "  }\n" +
                "}"
        )

        private val OPERATION_NAME = object : p {
            override fun name(): String = "PopularRegions"
        }
    }
}
