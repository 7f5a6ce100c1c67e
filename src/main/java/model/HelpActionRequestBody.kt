/*
 * Serializable add-action request with a cart id, action type and free-text note, keyed cart_id
 * and action_type.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class HelpActionRequestBody(
    @SerialName("cart_id") override val cartId: Int,
    @SerialName("action_type") override val actionType: AddActionRequestType,
    val note: String
) : AddActionRequestBody
