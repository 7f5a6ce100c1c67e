/*
 * Shared fields of order-type bodies; only cartId can change after construction.
 */
package model

/**
 * The body is built before the cart exists, so the cart id is filled in once it does.
 */
interface OrderAheadOrderTypeRequestBody {
    var cartId: Int
    val orderType: SkipOrderType
}
