package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Asks for a sign-up code sent by SMS to the pending shopper's phone.
 */
@Serializable
data class ShopperSignupSendCodeRequestBody(
    @SerialName("pending_shopper_id")
    val pendingShopperId: Int,
    @SerialName("phone_number")
    val phoneNumber: String
)
