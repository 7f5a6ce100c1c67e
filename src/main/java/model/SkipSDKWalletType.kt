/*
 * Has a single value, so every SkipSDKConfig carries skip_wallet.
 */
package model

enum class SkipSDKWalletType {
    skip_wallet
}
