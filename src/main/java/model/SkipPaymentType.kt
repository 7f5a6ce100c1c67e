/*
 * Constants serialize by their own names, so renaming one changes the JSON value.
 */
package model

import kotlinx.serialization.Serializable

/**
 * How a cart was paid.
 */
@Serializable
enum class SkipPaymentType {
    credit_card,
    third_party,
    wallet
}
