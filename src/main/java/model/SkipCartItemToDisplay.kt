package model

/**
 * A row of the cart list: an item or a coupon.
 */
interface SkipCartItemToDisplay
