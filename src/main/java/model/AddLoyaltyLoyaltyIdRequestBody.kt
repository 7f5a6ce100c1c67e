/*
 * JSON body for adding a loyalty id to a retailer's loyalty program, as one concrete
 * AddLoyaltyRequestBody.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A plain class, not a data class, so equality compares references.
 */
@Serializable
class AddLoyaltyLoyaltyIdRequestBody(
    @SerialName("loyalty_id") val loyaltyId: String,
    @SerialName("loyalty_program") val loyaltyProgram: String,
    @SerialName("retailer_id") val retailerId: Int,
    @SerialName("sign_up_type") val signUpType: AddLoyaltyLoyaltyIdType,
) : AddLoyaltyRequestBody
