/*
 * Models one GraphQL query, "Reviews", as an Apollo operation: the constructor holds the
 * variables, and the companion holds the minified query text, its identifier and its name. On the
 * way out, the variables object turns the constructor values into a map and a marshaller that
 * writes the request body. On the way in, responseFieldMapper starts Data.map, which walks
 * ReviewCollection, Rating, Distribution and Review by reading their fields arrays in index order.
 * Each toMarshaller walks the same arrays in the same order to write the tree back.
 */
package app.reviews

import app.review.fragment.ReviewFragment
import app.review.type.CustomType
import app.review.type.ReviewSort
import app.review.type.ReviewableType
import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ScalarTypeAdapters
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer
import com.apollographql.apollo.api.internal.QueryDocumentMinifier
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.apollographql.apollo.api.internal.ResponseWriter
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * Only reviewable_id and reviewable_type are required; page, perPage and sort are Input wrappers,
 * so an absent value can be told apart from one that is set.
 */
data class ReviewsQuery(
        val reviewableId: String,
        val reviewableType: ReviewableType,
        val page: Input<Int>,
        val perPage: Input<Int>,
        val sort: Input<ReviewSort>
) : Query<ReviewsQuery.Data, ReviewsQuery.Data, Operation.Variables> {
    /**
     * The variables object is built from the constructor properties, so it is kept out of Java
     * serialization; as a body property it also plays no part in the data class equals and
     * hashCode.
     */
    @Transient
    private val variables: Operation.Variables = object : Operation.Variables() {
        // Optional inputs are only included when they are defined
        override fun valueMap(): Map<String, Any?> {
            // LinkedHashMap keeps insertion order: the two required keys come first, then any
            // defined optional keys. For example, page absent, perPage set to 20 and sort absent
            // give {reviewable_id, reviewable_type, per_page=20}.
            val map = LinkedHashMap<String, Any?>()
            map["reviewable_id"] = reviewableId
            map["reviewable_type"] = reviewableType
            // An Input that is defined but holds null still adds the key with a null value, while
            // an undefined one leaves the key out entirely.
            if (page.defined) {
                map["page"] = page.value
            }
            if (perPage.defined) {
                map["per_page"] = perPage.value
            }
            if (sort.defined) {
                map["sort"] = sort.value
            }
            return map
        }

        override fun marshaller(): InputFieldMarshaller = object : InputFieldMarshaller {
            override fun marshal(writer: InputFieldWriter) {
                // The ID goes through the custom-scalar path with CustomType.ID, so whatever
                // adapter the ScalarTypeAdapters hold for ID is applied, not a plain string write.
                writer.writeCustom("reviewable_id", CustomType.ID, reviewableId)
                // Enums are sent by their rawValue string, which has to match the server's
                // ReviewableKind values.
                writer.writeString("reviewable_type", reviewableType.rawValue)
                if (page.defined) {
                    writer.writeInt("page", page.value)
                }
                if (perPage.defined) {
                    writer.writeInt("per_page", perPage.value)
                }
                if (sort.defined) {
                    // A defined sort holding null writes a null string, so the key is still sent.
                    writer.writeString("sort", sort.value?.rawValue)
                }
            }
        }
    }

    override fun operationId(): String = OPERATION_ID

    override fun queryDocument(): String = QUERY_DOCUMENT

    /**
     * Data and the wrapped type are the same class, so the parsed data is passed back unchanged.
     */
    override fun wrapData(data: Data?): Data? = data

    override fun variables(): Operation.Variables = variables

    /**
     * Every parse overload ends here: ByteString input is first copied into a Buffer, and the
     * overloads without adapters use ScalarTypeAdapters.DEFAULT.
     */
    override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
        SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)
    override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
        parse(Buffer().write(byteString), scalarTypeAdapters)
    override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)
    override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)
    /**
     * Passes autoPersistQueries as false and withQueryDocument as true (see the three-argument
     * overload), so the default body carries the full query text.
     */
    override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
        OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters)
    override fun composeRequestBody(): ByteString = composeRequestBody(ScalarTypeAdapters.DEFAULT)

    override fun name(): OperationName = OPERATION_NAME

    /**
     * Turns a response reader into Data by handing off to Data.Companion.map, which walks the
     * whole object tree.
     */
    override fun responseFieldMapper(): ResponseFieldMapper<Data> = object : ResponseFieldMapper<ReviewsQuery.Data> {
        override fun map(responseReader: ResponseReader): Data = ReviewsQuery.Data.Companion.map(responseReader)
    }

    override fun composeRequestBody(autoPersistQueries: Boolean, withQueryDocument: Boolean,
                   scalarTypeAdapters: ScalarTypeAdapters): ByteString = OperationRequestBodyComposer.compose(this, autoPersistQueries,
            withQueryDocument, scalarTypeAdapters)

    /**
     * Prints the Input wrappers themselves rather than their unwrapped values.
     */
    override fun toString(): String =
            "ReviewsQuery(reviewable_id=$reviewableId, reviewable_type=$reviewableType, page=$page, per_page=$perPage, sort=$sort)"

    /**
     * reviewCollection can be null because its field is declared optional (the true argument).
     */
    data class Data(
            val reviewCollection: ReviewCollection?
    ) : Operation.Data {
        companion object {
            /**
             * Each argument's variableName must equal a key written by valueMap and the
             * marshaller; renaming one side alone breaks the link between them.
             */
            private val fields: Array<ResponseField> = arrayOf(
                    ResponseField.forObject("review_collection", "review_collection", mapOf(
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
             * When review_collection is null in the response, readObject gives null and the lambda
             * is skipped.
             */
            fun map(reader: ResponseReader): Data = Data(
                    reader.readObject(fields[0]) { ReviewCollection.Companion.map(it) }
            )
        }

        override fun marshaller(): ResponseFieldMarshaller = object : ResponseFieldMarshaller {
            override fun marshal(writer: ResponseWriter) {
                // A null reviewCollection is written as null through the safe call.
                writer.writeObject(fields[0], reviewCollection?.toMarshaller())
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
             * map and toMarshaller both address these entries by index, so reordering the array
             * changes which field each value is read from and written to.
             */
            private val fields: Array<ResponseField> = arrayOf(
                    ResponseField.forString("__typename", "__typename", null, false, null),
                    ResponseField.forObject("rating", "rating", null, false, null),
                    ResponseField.forList("reviews", "reviews", mapOf(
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
             * Every field here is non-null; a missing or null value throws NullPointerException at
             * the matching !!.
             */
            fun map(reader: ResponseReader): ReviewCollection = ReviewCollection(
                    reader.readString(fields[0])!!,
                    reader.readObject(fields[1]) { Rating.Companion.map(it) } !!,
                    reader.readList(fields[2]) { listItemReader -> listItemReader.readObject { Review.Companion.map(it) } }!!.map {
                        // Every list element must be non-null too; one null review throws here
                        // rather than being skipped.
                        it!!
                    }
            )
        }

        fun toMarshaller(): ResponseFieldMarshaller = object : ResponseFieldMarshaller {
            override fun marshal(writer: ResponseWriter) {
                writer.writeString(fields[0], typename)
                writer.writeObject(fields[1], rating.toMarshaller())
                // The list lambda's value is nullable, so forEach is called through a safe call,
                // and each review writes itself through its own marshaller.
                writer.writeList(fields[2], reviews) { value, listItemWriter -> value?.forEach { listItemWriter.writeObject(it.toMarshaller()) } }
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
            private val fields: Array<ResponseField> = arrayOf(
                    ResponseField.forString("__typename", "__typename", null, false, null),
                    ResponseField.forInt("count", "count", null, false, null),
                    ResponseField.forDouble("average", "average", null, false, null),
                    ResponseField.forObject("distribution", "distribution", null, false, null)
            )

            /**
             * The reads follow the array order: typename, count, average, then the nested
             * distribution, all required.
             */
            fun map(reader: ResponseReader): Rating = Rating(
                    reader.readString(fields[0])!!,
                    reader.readInt(fields[1])!!,
                    reader.readDouble(fields[2])!!,
                    reader.readObject(fields[3]) { Distribution.Companion.map(it) } !!
            )
        }

        fun toMarshaller(): ResponseFieldMarshaller = object : ResponseFieldMarshaller {
            override fun marshal(writer: ResponseWriter) {
                writer.writeString(fields[0], typename)
                writer.writeInt(fields[1], count)
                writer.writeDouble(fields[2], average)
                writer.writeObject(fields[3], distribution.toMarshaller())
            }
        }

        override fun toString(): String =
                "Rating(__typename=$typename, count=$count, average=$average, distribution=$distribution)"
    }

    /**
     * point1 to point5 hold the point_1 to point_5 integers in that order; fields[n] supplies
     * pointN for n from 1 to 5.
     */
    data class Distribution(
            val typename: String,
            val point1: Int,
            val point2: Int,
            val point3: Int,
            val point4: Int,
            val point5: Int
    ) {
        companion object {
            private val fields: Array<ResponseField> = arrayOf(
                    ResponseField.forString("__typename", "__typename", null, false, null),
                    ResponseField.forInt("point_1", "point_1", null, false, null),
                    ResponseField.forInt("point_2", "point_2", null, false, null),
                    ResponseField.forInt("point_3", "point_3", null, false, null),
                    ResponseField.forInt("point_4", "point_4", null, false, null),
                    ResponseField.forInt("point_5", "point_5", null, false, null)
            )

            /**
             * Any null point value throws at its !!; no default of zero is filled in.
             */
            fun map(reader: ResponseReader): Distribution = Distribution(
                    reader.readString(fields[0])!!,
                    reader.readInt(fields[1])!!,
                    reader.readInt(fields[2])!!,
                    reader.readInt(fields[3])!!,
                    reader.readInt(fields[4])!!,
                    reader.readInt(fields[5])!!
            )
        }

        fun toMarshaller(): ResponseFieldMarshaller = object : ResponseFieldMarshaller {
            override fun marshal(writer: ResponseWriter) {
                writer.writeString(fields[0], typename)
                writer.writeInt(fields[1], point1)
                writer.writeInt(fields[2], point2)
                writer.writeInt(fields[3], point3)
                writer.writeInt(fields[4], point4)
                writer.writeInt(fields[5], point5)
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
            private val fields: Array<ResponseField> = arrayOf(
                    ResponseField.forString("__typename", "__typename", null, false, null),
                    ResponseField.forString("__typename", "__typename", null, false, null)
            )

            /**
             * The typename and the fragment are both read from the same reader, so the fragment's
             * fields come from the same review object rather than a nested one.
             */
            fun map(reader: ResponseReader): Review = Review(
                    reader.readString(fields[0])!!,
                    Fragments.Companion.map(reader)
            )
        }

        /**
         * The typename is written first, and then the fragment marshals onto the same writer, so
         * both end up in one flat object.
         */
        fun toMarshaller(): ResponseFieldMarshaller = object : ResponseFieldMarshaller {
            override fun marshal(writer: ResponseWriter) {
                writer.writeString(fields[0], typename)
                fragments.toMarshaller().marshal(writer)
            }
        }

        override fun toString(): String = "Review(__typename=$typename, fragments=$fragments)"

        data class Fragments(
                val review: ReviewFragment
        ) {
            companion object {
                /**
                 * The fragment is keyed on __typename, matching the `...review` spread under
                 * reviews in the query document.
                 */
                private val fields: Array<ResponseField> = arrayOf(ResponseField.forFragment("__typename", "__typename",
                        null))

                fun map(reader: ResponseReader): Fragments = Fragments(
                        reader.readFragment(fields[0]) { ReviewFragment(it) }!!
                )
            }

            fun toMarshaller(): ResponseFieldMarshaller = object : ResponseFieldMarshaller {
                override fun marshal(writer: ResponseWriter) {
                    // The fragment's own marshaller writes its fields directly into the current
                    // review object.
                    writer.writeFragment(review.marshaller())
                }
            }
        }
    }

    companion object {
        /**
         * The same identifier is returned by operationId() for every instance, whatever the
         * variables are.
         */
        val OPERATION_ID: String =
                "f8c0e75d01036735385a33cadf727510bf7c1a7afcf550fe35d3c5220bf450e8"

        /**
         * Minified once when the companion initializes. It declares reviewable_id and
         * reviewable_type as non-null and page, per_page and sort as nullable, which lines up with
         * the optional Input properties. The fragment's selection has to stay in step with what
         * ReviewFragment reads.
         */
        val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
                "query Reviews(${'$'}reviewable_id: ID!, ${'$'}reviewable_type: ReviewableKind!, ${'$'}page: Int, ${'$'}per_page: Int, ${'$'}sort: ReviewSortKind) {\n  review_collection(reviewable_id: ${'$'}reviewable_id, reviewable_type: ${'$'}reviewable_type) {\n    __typename\n    rating {\n      __typename\n      count\n      average\n      distribution {\n        __typename\n        point_1\n        point_2\n        point_3\n        point_4\n        point_5\n      }\n    }\n    reviews(page: ${'$'}page, per_page: ${'$'}per_page, sort: ${'$'}sort) {\n      __typename\n      ...review\n    }\n  }\n}\nfragment review on Review {\n  __typename\n  id\n  title\n  body\n  displayName\n  rating\n  createdAt\n  verifiedBuyer\n  source\n}")

        /**
         * The name matches the operation name declared in QUERY_DOCUMENT.
         */
        val OPERATION_NAME: OperationName = object : OperationName {
            override fun name(): String = "Reviews"
        }
    }
}
