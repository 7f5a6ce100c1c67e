/*
 * Serializable response holding a SkipCart and an optional tender_allowed_delay integer, which may
 * be null.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SkipCartReadyResponse(
    val cart: SkipCart,
    @SerialName("tender_allowed_delay")
    val tenderAllowedDelay: Int?
)
