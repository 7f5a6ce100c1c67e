/*
 * Customer arrival states, serialized by constant name, e.g. en_route or at_store.
 */
package model

import kotlinx.serialization.Serializable

@Serializable
enum class CustomerLocationStatusSkip {
    not_at_store,
    en_route,
    at_store
}
