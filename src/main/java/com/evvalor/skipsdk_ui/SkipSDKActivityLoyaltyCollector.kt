/*
 * Links the shopper's configured loyalty account to a retailer once onboarding data arrives.
 * SkipSDKActivity.attemptToLinkLoyalty collects getSDKOnboardingData into an instance of this
 * class, so emit runs for each emission. It picks the first loyalty program of the retailer that
 * has a non-blank image URL, builds an add request from SkipSDKSettings.config.loyalty and sends
 * it through the activity's loyaltyViewModel.
 */
package com.evvalor.skipsdk_ui

import com.evvalor.skipshopper.SkipSDK.SkipSDKSettings
import com.evvalor.skipshopper.SkipSDK.helpers.network.ResourceSkip
import kotlinx.coroutines.flow.FlowCollector
import model.AddLoyaltyLoyaltyIdRequestBody
import model.AddLoyaltyLoyaltyIdType
import model.AddLoyaltyUsernamePasswordRequestBody
import model.SDKOnboardingData
import model.SkipSDKLoyaltyInfo

internal class SkipSDKActivityLoyaltyCollector(
  private val activity: SkipSDKActivity,
  private val retailerId: Int
) : FlowCollector<ResourceSkip<SDKOnboardingData>> {
  override suspend fun emit(
    value: ResourceSkip<SDKOnboardingData>
  ) {
    // Emissions whose data is null do nothing. Every emission that has data sends another request.
    value.data?.let {
      val loyaltyProgramWithImageIndex = it.retailer.loyaltyPrograms.indexOfFirst { loyaltyProgram ->
        loyaltyProgram.loyaltyImageUrl.isNotBlank()
      }
      // An index of -1 means no program has an image, so nothing is sent. For programs whose image
      // URLs are [blank, non-blank], the index is 1 and the second program's name is used.
      if (loyaltyProgramWithImageIndex > -1) {

        val loyaltyProgram = it.retailer.loyaltyPrograms[loyaltyProgramWithImageIndex]
        // The config is read when each value is emitted. memberId and phoneNumber share the
        // loyalty-id body and differ only in id source and signUpType; any other value sends
        // nothing.
        when (val loyalty = SkipSDKSettings.config.loyalty) {
          is SkipSDKLoyaltyInfo.memberId -> {
            activity.loyaltyViewModel.addLoyaltyProgram(AddLoyaltyLoyaltyIdRequestBody(
              loyaltyId = loyalty.id,
              loyaltyProgram = loyaltyProgram.name,
              retailerId = retailerId,
              signUpType = AddLoyaltyLoyaltyIdType.member_id
            ))
          }

          is SkipSDKLoyaltyInfo.phoneNumber -> {
            activity.loyaltyViewModel.addLoyaltyProgram(AddLoyaltyLoyaltyIdRequestBody(
              loyaltyId = loyalty.phone,
              loyaltyProgram = loyaltyProgram.name,
              retailerId = retailerId,
              signUpType = AddLoyaltyLoyaltyIdType.phone
            ))
          }

          is SkipSDKLoyaltyInfo.usernamePassword -> {
            // Credentials go in a separate body type that carries the username and password
            // instead of a loyalty id.
            activity.loyaltyViewModel.addLoyaltyProgram(AddLoyaltyUsernamePasswordRequestBody(
              password = loyalty.password,
              loyaltyProgram = loyaltyProgram.name,
              retailerId = retailerId,
              username = loyalty.username,
              signUpType = AddLoyaltyLoyaltyIdType.username_password
            ))
          }

          else -> {}
        }
      }

    }
  }

}
