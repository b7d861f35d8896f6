/*
 * Gson-mapped promo code record holding redemption_code, description and promo_code_type_id, with
 * nullable text fields.
 */
package com.zennetra.Zennetra.repository

import com.google.gson.annotations.SerializedName

data class InvitePromoCode(
    @SerializedName("redemption_code") val redemptionCode: String? = "",
    @SerializedName("description") val description: String? = "",
    @SerializedName("promo_code_type_id") val promoCodeTypeId: Int = 0
)
