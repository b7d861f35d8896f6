package com.zennetra.Zennetra.repository

import af.c_2

/**
 * Every field has a default, so an instance can be built with no arguments.
 */
data class InvitePromoCode(
    @c_2("redemption_code") val redemptionCode: String? = "",
    @c_2("description") val description: String? = "",
    @c_2("promo_code_type_id") val promoCodeTypeId: Int = 0
)
