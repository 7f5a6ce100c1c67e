package model

import kotlinx.serialization.Serializable

/**
 * The scanned codes as cart items, one per code the store knows.
 */
@Serializable
data class ItemDetailsResponseSkip(
    val items: List<SkipCartItem>
)
