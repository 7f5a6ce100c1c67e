package model

/**
 * The socket cart carries the same order-ahead info as the REST cart.
 */
typealias SkipOrderAheadInfoSocket = SkipOrderAheadInfo
