package model

import kotlinx.serialization.Serializable

/**
 * The start-cart response: the cart, and the confetti, shopper and trip token that come with it.
 */
@Serializable
data class ShoppingTripData(
    val cart: SkipCart,
    val confetti: SkipConfetti? = null,
    val shopper: StartCartShopperSkip? = null,
    val token: String? = null
)
