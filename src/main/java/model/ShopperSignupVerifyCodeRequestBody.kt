/*
 * Sends back the sign-up code, keyed by pending_shopper_id, for verification.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ShopperSignupVerifyCodeRequestBody(
    @SerialName("pending_shopper_id")
    val pendingShopperId: Int,
    val code: String
)
