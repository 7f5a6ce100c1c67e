/*
 * Builds a JSON request body that carries a token together with the four properties required by
 * ShopperFinishSignupRequestBody, each mapped to a snake_case key.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Callers may omit avatarUrl and referralCode, which default to null, but must always supply
 * token, pendingShopperId and signupType.
 */
@Serializable
data class ShopperFinishSignupFacebookRequestBody(
    @SerialName("token")
    val token: String,
    @SerialName("avatar_url")
    override val avatarUrl: String? = null,
    @SerialName("pending_shopper_id")
    override val pendingShopperId: Int,
    @SerialName("referral_code")
    override val referralCode: String? = null,
    @SerialName("signup_type")
    override val signupType: SkipSignInMethod
): ShopperFinishSignupRequestBody
