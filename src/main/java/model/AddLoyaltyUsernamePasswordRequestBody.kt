/*
 * Serializable request body that adds a loyalty account using username and password credentials.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Annotated keys serialize as snake_case, while password and username keep their property names.
 */
@Serializable
class AddLoyaltyUsernamePasswordRequestBody(
    @SerialName("loyalty_program") val loyaltyProgram: String,
    val password: String,
    @SerialName("retailer_id") val retailerId: Int,
    val username: String,
    @SerialName("sign_up_type") val signUpType: AddLoyaltyLoyaltyIdType
) : AddLoyaltyRequestBody
