/*
 * Rating kinds; rawValue is the string that ReviewInput writes for ratingType.
 */
package app.review.type

import com.apollographql.apollo.api.EnumValue

enum class RatingType(override val rawValue: String) : EnumValue {
    FIVE_STARS("five_stars"),

    UNKNOWN__("UNKNOWN__");

    companion object
}
