/*
 * Constants serialize by name, so the JSON values are exactly active or inactive.
 */
package model

import kotlinx.serialization.Serializable

@Serializable
enum class SkipStoreStatus {
    active,
    inactive
}
