/*
 * Implements the empty IShoppingRepository with no state or behavior.
 */
package com.evvalor.skipshopper.SkipSDK.repository.shopping

class ShoppingRepository : IShoppingRepository
