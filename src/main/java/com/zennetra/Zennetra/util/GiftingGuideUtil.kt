/*
 * Builds gifting-guide URL strings. The giftee link puts one catalog id into the URL path, and the
 * sender link appends a first-name query value plus one encoded category-id pair per catalog id.
 * The results are plain strings, not parsed URIs.
 */
package com.zennetra.Zennetra.util

object GiftingGuideUtil {
    private const val SENDER_URL_STRING = "https://gifts.example/gifts/select_gift"
    private const val GIFTEE_URL_STRING = "https://gifts.example/gifting/p%5B%5D"
    private const val ENDPOINT_KEY_CATALOG_ID_CODE = "p%5B%5D"
    const val PARAM_KEY_FIRST_NAME = "fn"
    const val PARAM_KEY_CATEGORY_ID = "ci_ids[]"
    private const val PARAM_KEY_CATEGORY_ID_CODE = "ci_ids%5B%5D"

    fun buildGiftGuideGifteeUriString(catalogId: Int): String {
        return appendCategoryIdAndOtherValuesToGifteeUrl(catalogId, "/?gift_selected=true")
    }

    /**
     * encodedFirstName is inserted exactly as given, so the caller must already have URL-encoded
     * it.
     */
    fun buildGiftGuideSenderUriString(catalogIds: List<Int>, encodedFirstName: String): String {
        return appendCategoryIdsAndOtherValuesToSenderUrl(catalogIds, "/?fn=$encodedFirstName")
    }

    private fun appendCategoryIdAndOtherValuesToGifteeUrl(catalogId: Int, vararg paramValues: String): String {
        // Swaps the encoded "p[]" placeholder for the id, e.g. 12 gives
        // ".../gifting/12/?gift_selected=true".
        var result = GIFTEE_URL_STRING.replace(
            ENDPOINT_KEY_CATALOG_ID_CODE, catalogId.toString()
        )

        for (paramValue in paramValues) {
            result += paramValue
        }

        return result
    }

    private fun appendCategoryIdsAndOtherValuesToSenderUrl(catalogIds: List<Int>, vararg paramValues: String): String {
        var result = SENDER_URL_STRING

        for (paramValue in paramValues) {
            result += paramValue
        }

        // For example, ids [3, 4] and name "Ann" give
        // ".../select_gift/?fn=Ann&ci_ids%5B%5D=3&ci_ids%5B%5D=4". An empty list leaves only the
        // fn parameter.
        for (catalogId in catalogIds) {
            result += "&$PARAM_KEY_CATEGORY_ID_CODE=$catalogId"
        }

        return result
    }
}
