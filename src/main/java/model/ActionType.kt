package model

/**
 * Type of an action on a cart: the same values as the add_action request types.
 */
typealias ActionType = AddActionRequestType
