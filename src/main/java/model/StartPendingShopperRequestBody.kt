/*
 * Request body for starting a pending shopper, with snake_case keys on the wire. Every field is
 * optional and defaults to null.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class StartPendingShopperRequestBody(
    val email: String? = null,
    @SerialName("first_name")
    val firstName: String? = null,
    @SerialName("last_name")
    val lastName: String? = null,
    @SerialName("phone_number")
    val phoneNumber: String? = null
)
