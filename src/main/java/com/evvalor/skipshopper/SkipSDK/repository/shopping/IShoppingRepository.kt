package com.evvalor.skipshopper.SkipSDK.repository.shopping

/**
 * The shopping-trip repository bound in Koin (di/Koin.kt); it has no operations yet.
 */
interface IShoppingRepository
