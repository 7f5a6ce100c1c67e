package com.evvalor.skipshopper.SkipSDK.viewmodel.shopping

import com.evvalor.skipshopper.SkipSDK.SkipSDK
import com.evvalor.skipshopper.SkipSDK.helpers.network.ResourceSkip
import kotlinx.coroutines.flow.MutableSharedFlow
import model.SkipCart

/**
 * The cart of the current trip; null when no trip is stored.
 */
internal fun currentTripCart(): SkipCart? = SkipSDK.database.getShoppingTripData()?.cart

/**
 * Adding or updating an item from the product card, the weigh queue or the shopping screen: the
 * product card closes itself on SUCCESS.
 */
internal val productAddEvents = MutableSharedFlow<ResourceSkip<SkipCart>>(extraBufferCapacity = 16)
