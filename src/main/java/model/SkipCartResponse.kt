/*
 * Serializable wrapper for a response whose only field is a SkipCart.
 */
package model

import kotlinx.serialization.Serializable

@Serializable
data class SkipCartResponse(val cart: SkipCart)
