/*
 * Holds a customer's id and first and last name, serialized under snake_case JSON keys.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class StartCartShopperSkip (
    @SerialName("customer_id")
    val customerId: String,
    @SerialName("first_name")
    val firstName: String,
    @SerialName("last_name")
    val lastName: String
)
