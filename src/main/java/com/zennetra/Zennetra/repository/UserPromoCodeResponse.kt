package com.zennetra.Zennetra.repository

import af.c_2

/**
 * invitePromoCode is null when absent, so callers must handle that case.
 */
data class UserPromoCodeResponse(
    @field:c_2("invite_promo_code")
    val invitePromoCode: InvitePromoCode? = null
)
