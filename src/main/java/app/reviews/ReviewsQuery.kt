package app.reviews

import app.review.fragment.ReviewFragment
import app.review.type.ReviewSort
import app.review.type.ReviewableType
import app.review.type.ScalarType
import c1.i
import l0.b.a.h.k
import l0.b.a.h.q_2
import l0.b.a.h.s
import l0.b.a.h.u
import l0.b.a.h.w.f
import l0.b.a.h.w.g
import l0.b.a.h.w.h
import l0.b.a.h.w.m
import l0.b.a.h.w.n
import l0.b.a.h.w.o
import l0.b.a.h.w.p

data class ReviewsQuery(
        val reviewableId: String,
        val reviewableType: ReviewableType,
        val page: k<Int>,
        val perPage: k<Int>,
        val sort: k<ReviewSort>
) : q_2<ReviewsQuery.Data, ReviewsQuery.Data, l0.b.a.h.o.c> {
    @Transient
    private val variables: l0.b.a.h.o.c = object : l0.b.a.h.o.c() {
        // Optional inputs are only included when they are defined
        override fun c(): Map<String, Any?> {
            val map = LinkedHashMap<String, Any?>()
            map["reviewable_id"] = reviewableId
            map["reviewable_type"] = reviewableType
            // The keys "reviewable_id", "reviewable_type", "page", "per_page" and "sort" must
            // match the variable names declared in QUERY_DOCUMENT and referenced by the field
            // arguments below. Otherwise the server receives unbound variables.
            if (page.c) {
                map["page"] = page.b
            }
            if (perPage.c) {
                map["per_page"] = perPage.b
            }
            if (sort.c) {
                map["sort"] = sort.b
            }
            return map
        }

        override fun b(): f = object : f {
            override fun marshal(writer: g) {
                writer.d("reviewable_id", ScalarType.`ID`, reviewableId)
                // The enum goes out as its raw string, which must be a valid value of the
                // ReviewableKind type declared in the document.
                writer.a("reviewable_type", reviewableType.rawValue)
                if (page.c) {
                    writer.b("page", page.b)
                }
                if (perPage.c) {
                    writer.b("per_page", perPage.b)
                }
                if (sort.c) {
                    // A sort that is defined but holds null is written as an explicit null. An
                    // undefined sort leaves the key out entirely.
                    writer.a("sort", sort.b?.rawValue)
                }
            }
        }
    }

    override fun b(): String = OPERATION_ID

    override fun d(): String = QUERY_DOCUMENT

    override fun e(data: Data?): Data? = data

    override fun f(): l0.b.a.h.o.c = variables

    override fun name(): l0.b.a.h.p = OPERATION_NAME

    override fun c(): m<Data> = object : m<ReviewsQuery.Data> {
        override fun a(responseReader: o): Data = ReviewsQuery.Data.Companion.map(responseReader)
    }

    override fun a(autoPersistQueries: Boolean, withQueryDocument: Boolean,
                   scalarTypeAdapters: u): i = h.a(this, autoPersistQueries,
            withQueryDocument, scalarTypeAdapters)

    override fun toString(): String =
            "ReviewsQuery(reviewable_id=$reviewableId, reviewable_type=$reviewableType, page=$page, per_page=$perPage, sort=$sort)"

    data class Data(
            val reviewCollection: ReviewCollection?
    ) : l0.b.a.h.o.b {
        companion object {
            /**
             * The arguments point at query variables by name, so renaming a key in the variables
             * map requires the same change here.
             */
            private val fields: Array<s> = arrayOf(
                    s.a.h("review_collection", "review_collection", mapOf(
                            "reviewable_id" to mapOf(
                                    "kind" to "Variable",
                                    "variableName" to "reviewable_id"
                            ),
                            "reviewable_type" to mapOf(
                                    "kind" to "Variable",
                                    "variableName" to "reviewable_type"
                            )
                    ), true, null)
            )

            /**
             * No non-null assertion is applied here, so a missing review_collection gives a Data
             * with a null reviewCollection instead of an error.
             */
            fun map(reader: o): Data = Data(
                    reader.d(fields[0]) { ReviewCollection.Companion.map(it) }
            )
        }

        override fun marshaller(): n = object : n {
            override fun a(writer: p) {
                writer.c(fields[0], reviewCollection?.toMarshaller())
            }
        }

        override fun toString(): String = "Data(review_collection=$reviewCollection)"
    }

    data class ReviewCollection(
            val typename: String,
            val rating: Rating,
            val reviews: List<Review>
    ) {
        companion object {
            /**
             * Only review_collection takes the reviewable arguments. The page, per_page and sort
             * variables apply to the nested reviews list, so paging never changes rating.
             */
            private val fields: Array<s> = arrayOf(
                    s.a.i("__typename", "__typename", null, false, null),
                    s.a.h("rating", "rating", null, false, null),
                    s.a.g("reviews", "reviews", mapOf(
                            "page" to mapOf(
                                    "kind" to "Variable",
                                    "variableName" to "page"
                            ),
                            "per_page" to mapOf(
                                    "kind" to "Variable",
                                    "variableName" to "per_page"
                            ),
                            "sort" to mapOf(
                                    "kind" to "Variable",
                                    "variableName" to "sort"
                            )
                    ), false, null)
            )

            /**
             * Each non-null assertion makes a response missing __typename, rating or reviews throw
             * instead of producing a partial ReviewCollection.
             */
            fun map(reader: o): ReviewCollection = ReviewCollection(
                    reader.j(fields[0])!!,
                    reader.d(fields[1]) { Rating.Companion.map(it) } !!,
                    reader.k(fields[2]) { listItemReader -> listItemReader.b { Review.Companion.map(it) } }!!.map {
                        // A single null entry in the reviews list fails mapping of the whole
                        // collection.
                        it!!
                    }
            )
        }

        fun toMarshaller(): n = object : n {
            override fun a(writer: p) {
                writer.f(fields[0], typename)
                writer.c(fields[1], rating.toMarshaller())
                writer.d(fields[2], reviews) { value, listItemWriter -> value?.forEach { listItemWriter.b(it.toMarshaller()) } }
            }
        }

        override fun toString(): String =
                "Review_collection(__typename=$typename, rating=$rating, reviews=$reviews)"
    }

    data class Rating(
            val typename: String,
            val count: Int,
            val average: Double,
            val distribution: Distribution
    ) {
        companion object {
            private val fields: Array<s> = arrayOf(
                    s.a.i("__typename", "__typename", null, false, null),
                    s.a.f("count", "count", null, false, null),
                    s.a.c("average", "average", null, false, null),
                    s.a.h("distribution", "distribution", null, false, null)
            )

            /**
             * Every field is asserted non-null, so a null count, average or distribution throws
             * during mapping.
             */
            fun map(reader: o): Rating = Rating(
                    reader.j(fields[0])!!,
                    reader.e(fields[1])!!,
                    reader.i(fields[2])!!,
                    reader.d(fields[3]) { Distribution.Companion.map(it) } !!
            )
        }

        fun toMarshaller(): n = object : n {
            override fun a(writer: p) {
                writer.f(fields[0], typename)
                writer.a(fields[1], count)
                writer.h(fields[2], average)
                writer.c(fields[3], distribution.toMarshaller())
            }
        }

        override fun toString(): String =
                "Rating(__typename=$typename, count=$count, average=$average, distribution=$distribution)"
    }

    data class Distribution(
            val typename: String,
            val point1: Int,
            val point2: Int,
            val point3: Int,
            val point4: Int,
            val point5: Int
    ) {
        companion object {
            private val fields: Array<s> = arrayOf(
                    s.a.i("__typename", "__typename", null, false, null),
                    s.a.f("point_1", "point_1", null, false, null),
                    s.a.f("point_2", "point_2", null, false, null),
                    s.a.f("point_3", "point_3", null, false, null),
                    s.a.f("point_4", "point_4", null, false, null),
                    s.a.f("point_5", "point_5", null, false, null)
            )

            fun map(reader: o): Distribution = Distribution(
                    reader.j(fields[0])!!,
                    reader.e(fields[1])!!,
                    reader.e(fields[2])!!,
                    reader.e(fields[3])!!,
                    reader.e(fields[4])!!,
                    reader.e(fields[5])!!
            )
        }

        fun toMarshaller(): n = object : n {
            override fun a(writer: p) {
                writer.f(fields[0], typename)
                writer.a(fields[1], point1)
                writer.a(fields[2], point2)
                writer.a(fields[3], point3)
                writer.a(fields[4], point4)
                writer.a(fields[5], point5)
            }
        }

        override fun toString(): String =
                "Distribution(__typename=$typename, point_1=$point1, point_2=$point2, point_3=$point3, point_4=$point4, point_5=$point5)"
    }

    data class Review(
            val typename: String,
            val fragments: Fragments
    ) {
        companion object {
            /**
             * The map function reads only the first entry. The fragment data is read from the same
             * reader by Fragments.map.
             */
            private val fields: Array<s> = arrayOf(
                    s.a.i("__typename", "__typename", null, false, null),
                    s.a.i("__typename", "__typename", null, false, null)
            )

            /**
             * Fragments.map is given the same reader as the Review, because the fragment's fields
             * sit at the same level as __typename in the response.
             */
            fun map(reader: o): Review = Review(
                    reader.j(fields[0])!!,
                    Fragments.Companion.map(reader)
            )
        }

        fun toMarshaller(): n = object : n {
            override fun a(writer: p) {
                writer.f(fields[0], typename)
                // The fragment writes into the same writer as __typename, so its fields come out
                // flattened into the review object. This matches the ...review spread in the
                // document.
                fragments.toMarshaller().a(writer)
            }
        }

        override fun toString(): String = "Review(__typename=$typename, fragments=$fragments)"

        data class Fragments(
                val review: ReviewFragment
        ) {
            companion object {
                private val fields: Array<s> = arrayOf(s.a.e("__typename", "__typename",
                        null))

                /**
                 * A review whose fragment cannot be read throws here, because the fragment is
                 * required.
                 */
                fun map(reader: o): Fragments = Fragments(
                        reader.b(fields[0]) { ReviewFragment.FACTORY.map(it) }!!
                )
            }

            fun toMarshaller(): n = object : n {
                override fun a(writer: p) {
                    writer.g(review.marshaller())
                }
            }
        }
    }

    companion object {
        val OPERATION_ID: String =
                "f8c0e75d01036735385a33cadf727510bf7c1a7afcf550fe35d3c5220bf450e8"

        /**
         * Variables marked "!" (reviewable_id, reviewable_type) are always put in the variables
         * map. The optional ones are put in only when defined.
         */
        val QUERY_DOCUMENT: String = l0.b.a.h.w.k.a(
                "query Reviews(${'$'}reviewable_id: ID!, ${'$'}reviewable_type: ReviewableKind!, ${'$'}page: Int, ${'$'}per_page: Int, ${'$'}sort: ReviewSortKind) {\n  review_collection(reviewable_id: ${'$'}reviewable_id, reviewable_type: ${'$'}reviewable_type) {\n    __typename\n    rating {\n      __typename\n      count\n      average\n      distribution {\n        __typename\n        point_1\n        point_2\n        point_3\n        point_4\n        point_5\n      }\n    }\n    reviews(page: ${'$'}page, per_page: ${'$'}per_page, sort: ${'$'}sort) {\n      __typename\n      ...review\n    }\n  }\n}\nfragment review on Review {\n  __typename\n  id\n  title\n  body\n  displayName\n  rating\n  createdAt\n  verifiedBuyer\n  source\n}")

        val OPERATION_NAME: l0.b.a.h.p = object : l0.b.a.h.p {
            override fun name(): String = "Reviews"
        }
    }
}
