/*
 * Serializable pair of a required retailer and an optional store, where the store defaults to null
 * when absent.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SDKOnboardingData(
    val store: SkipStore? = null,
    @SerialName("retaier") val retailer: SkipRetailer,
)
