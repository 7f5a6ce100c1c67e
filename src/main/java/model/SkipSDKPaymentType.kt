/*
 * Renaming a constant changes which icon it matches; the tests describe a host wallet as other.
 */
package model

/**
 * The name is matched to a card icon, so it keeps the icon names.
 */
enum class SkipSDKPaymentType {
    googlepay,
    visa,
    mastercard,
    amex,
    discover,
    other
}
