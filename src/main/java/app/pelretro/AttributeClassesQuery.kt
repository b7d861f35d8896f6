/*
 * Defines a GraphQL query that takes no variables and fetches attribute classes, each with an id
 * and a list of attributes, on Apollo's Android runtime. Request bodies come from
 * OperationRequestBodyComposer. Responses go through SimpleOperationResponseParser, which calls
 * responseFieldMapper to build a Data tree. Data reads its list, each AttributeClass reads its id
 * and attributes, and each Attribute reads its scalars. The marshallers write the same tree back
 * out, field by field, in the order of each RESPONSE_FIELDS array. Those arrays, the readers, the
 * writers and the query document must therefore name the same fields. Every model class compares
 * and hashes by value.
 */
package app.pelretro

import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ScalarTypeAdapters
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer
import com.apollographql.apollo.api.internal.QueryDocumentMinifier
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.apollographql.apollo.api.internal.ResponseWriter
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser
import com.zennetra.content.type.AttributeKind
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * Data is both the raw and the wrapped data type, because wrapData hands its argument back
 * unchanged.
 */
class AttributeClassesQuery : Query<AttributeClassesQuery.Data, AttributeClassesQuery.Data, Operation.Variables> {
    override fun composeRequestBody(
        autoPersistQueries: Boolean,
        withQueryDocument: Boolean,
        scalarTypeAdapters: ScalarTypeAdapters
    ): ByteString {
        // Both flags are passed through as given. The shorter overloads below fix
        // autoPersistQueries to false and withQueryDocument to true, so they always send the full
        // document.
        return OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters)
    }

    /**
     * Every parse overload ends here. A ByteString is first copied into an okio Buffer, and a call
     * without adapters uses ScalarTypeAdapters.DEFAULT.
     */
    override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
        SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)
    override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
        parse(Buffer().write(byteString), scalarTypeAdapters)
    override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)
    override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)
    override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
        OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters)
    override fun composeRequestBody(): ByteString = composeRequestBody(ScalarTypeAdapters.DEFAULT)

    override fun name(): OperationName {
        return OPERATION_NAME
    }

    override fun operationId(): String {
        // Returns the same fixed id string on every call, alongside the document from
        // queryDocument.
        return "e5a46ca111f2177527f2d95f4823185ba7e4a4e7d359c7d812cc0c4c65c9eb40"
    }

    override fun queryDocument(): String {
        return QUERY_DOCUMENT
    }

    override fun variables(): Operation.Variables {
        // The query document declares no arguments, so the shared empty variables object is
        // returned.
        return Operation.EMPTY_VARIABLES
    }

    override fun wrapData(data: Data?): Data? {
        return data
    }

    override fun responseFieldMapper(): ResponseFieldMapper<Data> {
        // The parser calls this with the reader at the top-level data object, and the work goes to
        // DataMapper.fromReader.
        return ResponseFieldMapper.invoke { responseReader -> Data.DataMapper.fromReader(responseReader) }
    }

    class Data(val attributeClasses: List<AttributeClass>) : Operation.Data {

        override fun marshaller(): ResponseFieldMarshaller {
            // Writes attribute_classes under the same field definition the mapper reads, and each
            // element goes out through its own marshaller.
            return ResponseFieldMarshaller { writer -> writer.writeList(RESPONSE_FIELDS[0], attributeClasses, AttributeClassListWriter::writeAttributeClasses) }
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Data) return false

            if (attributeClasses != other.attributeClasses) return false

            return true
        }

        override fun hashCode(): Int {
            return attributeClasses.hashCode()
        }
        override fun toString(): String {
            return "Data(attribute_classes=$attributeClasses)"
        }

        companion object DataMapper {

            /**
             * The arguments to forList are the response name, field name, arguments, optional flag
             * and conditions. Here false marks the list as required.
             */
            private val RESPONSE_FIELDS = arrayOf(
                ResponseField.forList(
                    "attribute_classes",
                    "attribute_classes",
                    null,
                    false,
                    null
                )
            )

            /**
             * Each list item is read as an object by AttributeClassMapper.fromReader. The !! on
             * the list and on every item throws NullPointerException when the response holds null,
             * so a Data is never built from partial data.
             */
            fun fromReader(responseReader: ResponseReader): Data {
                // The list and each of its items are required
                val attributeClasses = responseReader.readList<AttributeClass>(RESPONSE_FIELDS[0]) { listItemReader ->
                    listItemReader.readObject<AttributeClass> { reader ->
                        AttributeClass.AttributeClassMapper.fromReader(reader)
                    }
                }!!.map { it!! }
                return Data(attributeClasses)
            }
        }

        object AttributeClassListWriter {
            /**
             * If items is null, nothing is written. Otherwise each element writes itself as an
             * object through its marshaller.
             */
            fun writeAttributeClasses(items: List<AttributeClass>?, listItemWriter: ResponseWriter.ListItemWriter) {
                items?.forEach { listItemWriter.writeObject(it.marshaller()) }
            }
        }
    }

    /**
     * One attribute class from the response, with its typename, numeric id and required list of
     * attributes.
     */
    class AttributeClass(
        val typename: String,
        val attributeClassId: Int,
        val attributes: List<Attribute>
    ) {
        fun marshaller(): ResponseFieldMarshaller {
            return ResponseFieldMarshaller { writer ->
                writer.writeString(RESPONSE_FIELDS[0], typename)
                writer.writeInt(RESPONSE_FIELDS[1], attributeClassId)
                // The attributes are written through AttributeListWriter, which calls each
                // Attribute's marshaller in list order.
                writer.writeList(RESPONSE_FIELDS[2], attributes,
                    AttributeListWriter::writeAttributes)
            }
        }

        companion object AttributeClassMapper {

            /**
             * The marshaller and fromReader both refer to fields by index: 0 is __typename, 1 is
             * attribute_class_id and 2 is attributes. Reordering this array changes what every
             * index means.
             */
            private val RESPONSE_FIELDS = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forInt("attribute_class_id", "attribute_class_id", null, false, null),
                ResponseField.forList("attributes", "attributes", null, false, null)
            )

            /**
             * Fields are read in array order. A null __typename or id fails the !! with
             * NullPointerException before the attributes are read.
             */
            fun fromReader(responseReader: ResponseReader): AttributeClass {
                val typename = responseReader.readString(RESPONSE_FIELDS[0])!!
                val attributeClassId = responseReader.readInt(RESPONSE_FIELDS[1])!!
                // The list and each of its items are required
                val attributes = responseReader.readList<Attribute>(RESPONSE_FIELDS[2]) { listItemReader ->
                    listItemReader.readObject<Attribute> { reader ->
                        Attribute.AttributeMapper.fromReader(reader)
                    }
                }!!.map { it!! }
                return AttributeClass(typename, attributeClassId, attributes)
            }
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is AttributeClass) return false

            if (typename != other.typename) return false
            if (attributeClassId != other.attributeClassId) return false
            if (attributes != other.attributes) return false

            return true
        }

        override fun hashCode(): Int {
            var result = typename.hashCode()
            // The hash is combined as 31 times the running result plus the next part, and Int
            // overflow wraps. For example, a typename hash of 1 and an id of 2 give 31 + 2 = 33,
            // and then 31 × 33 = 1023 plus the attributes list hash.
            result = 31 * result + attributeClassId
            result = 31 * result + attributes.hashCode()
            return result
        }

        override fun toString(): String {
            return "Attribute_class(__typename=$typename, attribute_class_id=$attributeClassId, attributes=$attributes)"
        }

        object AttributeListWriter {
            /**
             * A null list writes nothing, and an empty list writes no items.
             */
            fun writeAttributes(list: List<Attribute>?, listItemWriter: ResponseWriter.ListItemWriter) {
                list?.forEach {
                    listItemWriter.writeObject(it.marshaller())
                }
            }
        }
    }

    /**
     * One attribute within a class. Style is the only field that may be null.
     */
    class Attribute(
        val typename: String,
        val style: String?,
        val key: String,
        val title: String,
        val type: AttributeKind
    ) {
        fun marshaller(): ResponseFieldMarshaller {
            return ResponseFieldMarshaller { writer ->
                writer.writeString(RESPONSE_FIELDS[0], typename)
                // Style may be null here, and its field is declared optional so that a null value
                // matches the schema.
                writer.writeString(RESPONSE_FIELDS[1], style)
                writer.writeString(RESPONSE_FIELDS[2], key)
                writer.writeString(RESPONSE_FIELDS[3], title)
                // The enum is written as its rawValue string, the same form fromReader reads it
                // from.
                writer.writeString(RESPONSE_FIELDS[4], type.rawValue)
            }
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Attribute) return false

            if (typename != other.typename) return false
            if (style != other.style) return false
            if (key != other.key) return false
            if (title != other.title) return false
            if (type != other.type) return false

            return true
        }

        override fun hashCode(): Int {
            var result = typename.hashCode()
            // A null style contributes 0 to the hash, so two attributes that differ only by null
            // versus a style hashing to 0 collide.
            result = 31 * result + (style?.hashCode() ?: 0)
            result = 31 * result + key.hashCode()
            result = 31 * result + title.hashCode()
            result = 31 * result + type.hashCode()
            return result
        }

        override fun toString(): String {
            return "Attribute(__typename=$typename, style=$style, key=$key, title=$title, type=$type)"
        }

        companion object AttributeMapper {

            /**
             * Style alone is marked optional (true). Type is declared as an enum field but is read
             * and written as a string.
             */
            private val RESPONSE_FIELDS = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forString("style", "style", null, true, null),
                ResponseField.forString("key", "key", null, false, null),
                ResponseField.forString("title", "title", null, false, null),
                ResponseField.forEnum("type", "type", null, false, null)
            )

            fun fromReader(responseReader: ResponseReader): Attribute {
                val typename = responseReader.readString(RESPONSE_FIELDS[0])!!
                // No !! here, so an absent or null style stays null, unlike the required fields
                // around it.
                val style = responseReader.readString(RESPONSE_FIELDS[1])
                val key = responseReader.readString(RESPONSE_FIELDS[2])!!
                val title = responseReader.readString(RESPONSE_FIELDS[3])!!
                // The raw enum string is required, and the next line turns it into an
                // AttributeKind with AttributeKind.safeValueOf.
                val type = responseReader.readString(RESPONSE_FIELDS[4])!!
                return Attribute(typename, style, key, title, com.zennetra.content.type.AttributeKind.safeValueOf(type))
            }
        }
    }

    /**
     * Holds the operation name and the minified query document. name and queryDocument return
     * them, and the selections in the document must match the fields the mappers read.
     */
    companion object {
        private val OPERATION_NAME: OperationName = object : OperationName {
            override fun name(): String {
                // Matches the operation name declared in the query document.
                return "AttributeClasses"
            }
        }
        // language=graphql
        private val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
            "query AttributeClasses {\n" +
                    "  attribute_classes {\n" +
                    "    __typename\n" +
                    "    attribute_class_id\n" +
                    "    attributes {\n" +
                    "      __typename\n" +
                    "      style\n" +
                    "      key\n" +
                    "      title\n" +
                    "      type\n" +
                    "    }\n" +
                    "  }\n" +
                    "}"
        )
    }
}
