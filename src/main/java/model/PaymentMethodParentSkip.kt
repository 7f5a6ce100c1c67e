/*
 * Common fields for listing payment methods; id is nullable for any kind.
 */
package model

/**
 * Any payment method listed to the shopper: a card, a store card or a host wallet.
 */
interface PaymentMethodParentSkip {
    val description: String
    val id: Int?
}
