package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The signed-in shopper and the token that authorizes their requests.
 */
@Serializable
data class SkipShopperLoginResponse(
    val shopper: SkipShopper,
    @SerialName("token_info")
    val tokenInfo: SkipShopperTokenInfo
)
