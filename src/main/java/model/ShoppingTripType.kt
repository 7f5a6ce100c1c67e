/*
 * The two kinds of trip: order ahead, or Scan & Go in the store.
 */
package model

enum class ShoppingTripType {
    ORDER_AHEAD,
    SCAN_N_GO
}
