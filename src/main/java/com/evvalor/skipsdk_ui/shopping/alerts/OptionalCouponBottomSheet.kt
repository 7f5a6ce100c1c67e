/*
 * Offers an optional coupon in a bottom sheet and lets the user apply it or save it for later
 * through the activity-scoped ShoppingViewModel. The title and savings shown come from the
 * navigation argument, while the view model's currentOptionalCoupon flow decides when the sheet
 * closes. The button clicks only call view model methods; the sheet itself calls dismiss() only
 * when that flow emits null.
 */
package com.evvalor.skipsdk_ui.shopping.alerts

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import com.evvalor.skipsdk_ui.R
import com.evvalor.skipshopper.SkipSDK.helper.makeValidCurrency
import com.evvalor.skipshopper.SkipSDK.viewmodel.shopping.ShoppingViewModel
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class OptionalCouponBottomSheet: BottomSheetDialogFragment() {
    private val args: OptionalCouponBottomSheetArgs by navArgs()
    /**
     * Scoped to the host activity, so this sheet shares one ShoppingViewModel instance with the
     * other fragments of that activity.
     */
    private val shoppingViewModel: ShoppingViewModel by activityViewModels()

    private var couponTitle: TextView? = null
    private var couponSavings: TextView? = null
    private var doYouWantToApplyText: TextView? = null
    private var saveForLaterButton: Button? = null
    private var applyButton: Button? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.bottom_sheet_optional_coupon, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        couponTitle = view.findViewById(R.id.couponTitle)
        couponSavings = view.findViewById(R.id.couponSavings)
        doYouWantToApplyText = view.findViewById(R.id.doYouWantToApplyText)
        saveForLaterButton = view.findViewById(R.id.saveForLaterButton)
        applyButton = view.findViewById(R.id.applyButton)

        // Data is bound once before the flow is observed, so the text appears right away; the
        // collector binds again on later non-null emissions.
        bindCouponData()
        initializeSaveForLaterButton()
        initializeOptionalCouponListener()
        initializeApplyButton()
    }

    private fun initializeOptionalCouponListener() {
        // The collection is cancelled when the sheet's view is destroyed, because it runs in the
        // view lifecycle scope.
        shoppingViewModel.currentOptionalCoupon.onEach { coupon ->
            if(coupon == null) {
                dismiss()
            } else {
                bindCouponData()
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    private fun bindCouponData() {
        // Reads args.coupon rather than the value the flow emits, so binding again still shows the
        // coupon passed in at navigation time.
        couponTitle?.text = args.coupon.title
        couponSavings?.text = getString(R.string.skip_mco_savings_amount, makeValidCurrency(args.coupon.amount))
    }

    private fun initializeSaveForLaterButton() {
        saveForLaterButton?.setOnClickListener {
            shoppingViewModel.saveCouponForLater()
        }
    }

    private fun initializeApplyButton() {
        applyButton?.setOnClickListener {
            shoppingViewModel.applyOptionalCoupon()
        }
    }
}
