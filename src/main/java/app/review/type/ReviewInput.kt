/*
 * Holds the arguments for submitting a review and serializes them as a GraphQL input object. Each
 * optional field is an Input that defaults to absent. The marshaller writes only fields marked
 * defined, so an absent field is left out, while a defined null is written as null. reviewableId
 * and reviewableType are required and always written.
 */
package app.review.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller

data class ReviewInput(
    val uuid: Input<String?> = Input.absent(),
    val userEmail: Input<String?> = Input.absent(),
    val reviewableId: Int,
    val reviewableType: ReviewableType,
    val title: Input<String?> = Input.absent(),
    val rating: Input<Int?> = Input.absent(),
    val ratingType: Input<RatingType?> = Input.absent(),
    val body: Input<String?> = Input.absent(),
    val displayName: Input<String?> = Input.absent(),
    val sourceName: Input<String?> = Input.absent(),
    val sourceUrl: Input<String?> = Input.absent()
) : InputType {
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller { writer ->
        if (uuid.defined) {
            // uuid is written through the ID custom scalar, unlike the plain string fields.
            writer.writeCustom("uuid", CustomType.ID, uuid.value)
        }
        if (userEmail.defined) {
            writer.writeString("userEmail", userEmail.value)
        }
        writer.writeInt("reviewableId", reviewableId)
        // Enums are sent as rawValue; for example, CATALOGITEM becomes "CatalogItem".
        writer.writeString("reviewableType", reviewableType.rawValue)
        if (title.defined) {
            writer.writeString("title", title.value)
        }
        if (rating.defined) {
            writer.writeInt("rating", rating.value)
        }
        if (ratingType.defined) {
            // A defined null ratingType writes null, because ?.rawValue yields null.
            writer.writeString("ratingType", ratingType.value?.rawValue)
        }
        if (body.defined) {
            writer.writeString("body", body.value)
        }
        if (displayName.defined) {
            writer.writeString("displayName", displayName.value)
        }
        if (sourceName.defined) {
            writer.writeString("sourceName", sourceName.value)
        }
        if (sourceUrl.defined) {
            writer.writeString("sourceUrl", sourceUrl.value)
        }
    }
}
