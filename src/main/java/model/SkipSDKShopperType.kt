/*
 * Set in SkipSDKConfig; the test base defaults every launch to skip_shopper.
 */
package model

/**
 * skip_shopper: the shopper signs in to Skip. anonymous: the host starts the cart and its trip
 * token authorizes the requests.
 */
enum class SkipSDKShopperType {
    skip_shopper,
    anonymous
}
