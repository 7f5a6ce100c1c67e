/*
 * Token and expiration are plain strings; the tests pass an ISO-8601 timestamp as the expiration.
 */
package model

import kotlinx.serialization.Serializable

@Serializable
data class SkipShopperTokenInfo(
    val token: String,
    val expiration: String
)
