/*
 * Serializable body holding a loyalty program and retailer id under JSON keys loyalty_program and
 * retailer_id.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class DeleteLoyaltyCardRequestBody(@SerialName(value = "loyalty_program") val loyaltyProgram: String, @SerialName(value = "retailer_id") val retailerId: Int)
