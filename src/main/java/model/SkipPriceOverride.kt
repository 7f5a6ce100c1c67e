/*
 * Constants serialize by name, so the JSON carries exactly enabled or disabled.
 */
package model

import kotlinx.serialization.Serializable

/**
 * Whether a store takes price-change requests from shoppers.
 */
@Serializable
enum class SkipPriceOverride {
    enabled,
    disabled
}
