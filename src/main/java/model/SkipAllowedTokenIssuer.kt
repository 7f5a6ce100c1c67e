/*
 * Serialized by constant name, so the wire strings are card_connect and zipline.
 */
package model

import kotlinx.serialization.Serializable

/**
 * Payment token issuers a store accepts.
 */
@Serializable
enum class SkipAllowedTokenIssuer {
    card_connect,
    zipline
}
