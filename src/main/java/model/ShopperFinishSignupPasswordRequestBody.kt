package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Finishes a sign-up with an email and password account.
 */
@Serializable
data class ShopperFinishSignupPasswordRequestBody(
    @SerialName("password")
    val password: String,
    @SerialName("avatar_url")
    override val avatarUrl: String? = null,
    @SerialName("pending_shopper_id")
    override val pendingShopperId: Int,
    @SerialName("referral_code")
    override val referralCode: String? = null,
    @SerialName("signup_type")
    override val signupType: SkipSignInMethod = SkipSignInMethod.password
): ShopperFinishSignupRequestBody
