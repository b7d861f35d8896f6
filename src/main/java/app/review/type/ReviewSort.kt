/*
 * Sort orders for reviews; rawValue is the lowercase string used on the wire.
 */
package app.review.type

import com.apollographql.apollo.api.EnumValue

enum class ReviewSort(override val rawValue: String) : EnumValue {
    RATING_ASC("rating_asc"),

    RATING_DESC("rating_desc"),

    DATE("date"),

    UNKNOWN__("UNKNOWN__");

    companion object
}
