/*
 * Kinds of reviewable entity; ReviewInput sends rawValue, for example "CatalogItem".
 */
package app.review.type

import com.apollographql.apollo.api.EnumValue

enum class ReviewableType(override val rawValue: String) : EnumValue {
    CATALOGITEM("CatalogItem"),

    UNKNOWN__("UNKNOWN__");

    companion object
}
