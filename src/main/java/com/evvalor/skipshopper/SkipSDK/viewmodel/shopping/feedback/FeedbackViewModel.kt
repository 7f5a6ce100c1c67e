/*
 * Sends a cart's rating and comment with the device, OS name and app version, and publishes each
 * request state on submittingFeedback. Each call to submitFeedback starts its own request in
 * clientScope, so repeated taps send repeated feedback.
 */
package com.evvalor.skipshopper.SkipSDK.viewmodel.shopping.feedback

import com.evvalor.skipshopper.SkipSDK.di.SkipKoinComponent
import com.evvalor.skipshopper.SkipSDK.helpers.Platform
import com.evvalor.skipshopper.SkipSDK.helpers.network.ResourceSkip
import com.evvalor.skipshopper.SkipSDK.helpers.network.networkRequest
import com.evvalor.skipshopper.SkipSDK.network.SkipApiInterface
import com.evvalor.skipshopper.SkipSDK.viewmodel.CFlow
import com.evvalor.skipshopper.SkipSDK.viewmodel.SkipBaseViewModel
import com.evvalor.skipshopper.SkipSDK.viewmodel.asCommonFlow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import model.FeedbackRequestBody
import model.MessageResponseSkip
import org.koin.core.component.inject

/**
 * The shopper's rating of a finished trip, with an optional comment.
 */
class FeedbackViewModel : SkipBaseViewModel(), SkipKoinComponent {
    private val api: SkipApiInterface by inject()

    /**
     * The flow has no replay, so states emitted while nothing collects are lost.
     */
    private val _submittingFeedback = MutableSharedFlow<ResourceSkip<MessageResponseSkip>>(extraBufferCapacity = 16)
    val submittingFeedback: CFlow<ResourceSkip<MessageResponseSkip>> = _submittingFeedback.asCommonFlow()

    fun submitFeedback(cartId: Int, rating: Int, comment: String) {
        networkRequest {
            // If reading the app version throws, the feedback is still sent, with a null version.
            api.leaveFeedbackForCart(
                FeedbackRequestBody(
                    cartId = cartId,
                    comment = comment,
                    device = Platform.getDevice(),
                    os = Platform.getOsName(),
                    rating = rating,
                    version = runCatching { Platform.getAppVersionName() }.getOrNull()
                )
            )
        }.onEach { _submittingFeedback.emit(it) }
            .launchIn(clientScope)
    }
}
