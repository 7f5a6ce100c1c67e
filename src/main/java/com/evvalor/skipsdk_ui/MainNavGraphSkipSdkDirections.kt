/*
 * Builds every NavDirections for the main graph's global actions. Actions without arguments return
 * an ActionOnlyNavDirections, whose bundle is empty. The others return a private data class whose
 * getArguments packs its fields into a new Bundle under the argument names the destinations read.
 * The companion's factories are the only way to obtain these directions, since the outer class
 * cannot be constructed and the data classes are private. Action ids and bundle keys here must
 * match the navigation graph, or the destination will not find its arguments.
 */
package com.evvalor.skipsdk_ui

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import model.LoyaltyCardSkip
import model.NotConnectedLoyaltyProgramSkip
import model.ShoppingTripType
import model.SkipCartItem
import model.SkipCoupon
import model.SkipStore

/**
 * The global actions of main_nav_graph_skip_sdk. Every destination's directions forward here.
 */
class MainNavGraphSkipSdkDirections private constructor() {
  private data class ShowProductCard(
    val product: SkipCartItem,
    val modifierProducts: Array<out SkipCartItem?>?,
    val edit: Boolean
  ) : NavDirections {
    override fun getActionId(): Int = R.id.showProductCard

    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putParcelable("product", this.product)
      // putParcelableArray stores a null array as a null value, so the key is present either way
      // and the destination gets null.
      result.putParcelableArray("modifierProducts", this.modifierProducts)
      result.putBoolean("edit", this.edit)
      return result
    }
  }

  private data class GlobalShowAddLoyaltyCardFragment(
    val programToConnect: NotConnectedLoyaltyProgramSkip?,
    val existingCard: LoyaltyCardSkip?
  ) : NavDirections {
    override fun getActionId(): Int = R.id.global_showAddLoyaltyCardFragment

    override fun getArguments(): Bundle {
      val result = Bundle()
      // Either argument may be null; putParcelable then stores null under its key, so both keys
      // are always present.
      result.putParcelable("programToConnect", this.programToConnect)
      result.putParcelable("existingCard", this.existingCard)
      return result
    }
  }

  /**
   * Unlike ShowProductCard, the array itself is never null here, though its elements may be.
   */
  private data class ShowProductCardModifierListBottomSheet(
    val modifierProducts: Array<out SkipCartItem?>
  ) : NavDirections {
    override fun getActionId(): Int = R.id.showProductCardModifierListBottomSheet

    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putParcelableArray("modifierProducts", this.modifierProducts)
      return result
    }
  }

  private data class GlobalShowShoppingTripMainScreen(
    val shoppingTripType: ShoppingTripType
  ) : NavDirections {
    override fun getActionId(): Int = R.id.global_showShoppingTripMainScreen

    override fun getArguments(): Bundle {
      val result = Bundle()
      // An enum travels as Serializable, as bundleOf stores it.
      result.putSerializable("shoppingTripType", this.shoppingTripType)
      return result
    }
  }

  private data class GlobalShowOptionalCouponBottomSheet(
    val coupon: SkipCoupon
  ) : NavDirections {
    /**
     * The coupon is required, so the bundle always holds a non-null "coupon".
     */
    override fun getActionId(): Int = R.id.global_showOptionalCouponBottomSheet

    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putParcelable("coupon", this.coupon)
      return result
    }
  }

  /**
   * Both store actions carry the store under the key "store".
   */
  private data class StoreDirections(
    private val id: Int,
    val store: SkipStore
  ) : NavDirections {
    /**
     * The id is part of the data class, so one class serves both store actions, and two directions
     * with the same store but different actions are not equal.
     */
    override fun getActionId(): Int = id

    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putParcelable("store", this.store)
      return result
    }
  }

  companion object {
    /**
     * ActionOnlyNavDirections carries only the action id; its arguments are an empty bundle.
     */
    fun actionGlobalPaymentsFragmentSkip(): NavDirections =
        ActionOnlyNavDirections(R.id.action_global_paymentsFragmentSkip)

    /**
     * The modifier array may be null and may hold nulls, as every caller's array type fits.
     */
    fun showProductCard(
      product: SkipCartItem,
      modifierProducts: Array<out SkipCartItem?>?,
      edit: Boolean
    ): NavDirections = ShowProductCard(product, modifierProducts, edit)

    fun globalShowlistsBaseFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.global_showlistsBaseFragment)

    fun globalShowRewardsBaseFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.global_showRewardsBaseFragment)

    fun actionGlobalStoresMapFragmentSkip(): NavDirections =
        ActionOnlyNavDirections(R.id.action_global_storesMapFragmentSkip)

    fun showReceiptsListScreen(): NavDirections =
        ActionOnlyNavDirections(R.id.showReceiptsListScreen)

    fun globalShowAddLoyaltyCardFragment(
      programToConnect: NotConnectedLoyaltyProgramSkip?,
      existingCard: LoyaltyCardSkip?
    ): NavDirections = GlobalShowAddLoyaltyCardFragment(programToConnect, existingCard)

    fun showProductCardModifierListBottomSheet(modifierProducts: Array<out SkipCartItem?>):
        NavDirections = ShowProductCardModifierListBottomSheet(modifierProducts)

    /**
     * Carries no error: ErrorAlertSkip needs one, so callers navigate with R.id.showErrorAlert and
     * a bundle holding "error".
     */
    fun showErrorAlert(): NavDirections = ActionOnlyNavDirections(R.id.showErrorAlert)

    fun globalShowShoppingTripMainScreen(shoppingTripType: ShoppingTripType): NavDirections =
        GlobalShowShoppingTripMainScreen(shoppingTripType)

    fun globalShowContinueShoppingAlert(): NavDirections =
        ActionOnlyNavDirections(R.id.global_showContinueShoppingAlert)

    fun globalShowOptionalCouponBottomSheet(coupon: SkipCoupon): NavDirections =
        GlobalShowOptionalCouponBottomSheet(coupon)

    fun globalShowProfileFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.global_showProfileFragment)

    fun globalShowFAQsBaseFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.global_showFAQsBaseFragment)

    /**
     * Uses the same "store" key as the direct navigation in StoreDetailsBottomSheetSkip, so both
     * routes give the sheet the same argument.
     */
    fun globalShowOrderAheadBeginOrderBottomSheet(store: SkipStore): NavDirections =
        StoreDirections(R.id.global_showOrderAheadBeginOrderBottomSheet, store)

    /**
     * Shares StoreDirections with the order-ahead action; only the action id differs.
     */
    fun globalShowScanAndGoNotAvailableAlert(store: SkipStore): NavDirections =
        StoreDirections(R.id.global_showScanAndGoNotAvailableAlert, store)
  }
}
