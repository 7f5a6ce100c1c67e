/*
 * Request body for a price-change action on a cart item, sent as JSON with snake_case keys. It
 * supplies the cart id and action type that AddActionRequestBody declares.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PriceChangeActionRequestBody(
    @SerialName("cart_id")
    override val cartId: Int,
    @SerialName("action_type")
    override val actionType: AddActionRequestType,
    @SerialName("item_code")
    val itemCode: String,
    @SerialName("suggested_price")
    val suggestedPrice: Double,
    @SerialName("suggested_price_img")
    val suggestedPriceImg: String? = null,
): AddActionRequestBody
