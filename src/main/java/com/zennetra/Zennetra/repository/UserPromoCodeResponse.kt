/*
 * Gson model wrapping the invite promo code read from "invite_promo_code".
 */
package com.zennetra.Zennetra.repository

import com.google.gson.annotations.SerializedName

data class UserPromoCodeResponse(
    @field:SerializedName("invite_promo_code")
    val invitePromoCode: InvitePromoCode? = null
)
