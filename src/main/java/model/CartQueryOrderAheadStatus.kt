/*
 * A plain enum with no serializer, so queries carry it as text.
 */
package model

/**
 * Order-ahead filter of the carts query; sent as the lower-case name.
 */
enum class CartQueryOrderAheadStatus {
    INCLUDE,
    EXCLUDE,
    ONLY
}
