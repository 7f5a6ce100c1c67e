/*
 * A sheet explaining why in-store shopping can't begin at the store passed in its arguments. If
 * today's hours say the store is closed, the message names the store and its next opening time
 * from now; otherwise the only other reason given is that the shopper isn't in the store. Okay
 * dismisses, and when nearby stores aren't shown, any dismissal exits the SDK.
 */
package com.evvalor.skipsdk_ui.shopping.alerts

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.navigation.fragment.navArgs
import com.evvalor.skipsdk_ui.R
import com.evvalor.skipsdk_ui.SkipUISDK
import com.evvalor.skipshopper.SkipSDK.SkipSDKSettings
import com.evvalor.skipshopper.SkipSDK.helper.getNextAvailableDateTime
import com.evvalor.skipshopper.SkipSDK.helper.getOpenTimeAmPm
import com.evvalor.skipshopper.SkipSDK.helper.isOpen
import com.evvalor.skipshopper.SkipSDK.helper.todaysHours
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.datetime.Clock

/**
 * Tells the shopper why Scan & Go can't start at the store: it is closed, or they are not in it.
 */
class ScanAndGoNotAvailableAlert : BottomSheetDialogFragment() {
    private val args: ScanAndGoNotAvailableAlertArgs by navArgs()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.bottom_sheet_scan_and_go_not_available, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val store = args.store
        // A store without a name is called by its city.
        val storeName = store.name ?: store.city

        // A store open today rules out the closed message, so the not-in-store message is shown
        // instead.
        view.findViewById<TextView>(R.id.messageText)?.text = if (!isOpen(todaysHours(store.storeHours))) {
            getString(R.string.skip_mco_scan_and_go_store_closed, storeName,
                store.storeHours.getNextAvailableDateTime(Clock.System.now()).getOpenTimeAmPm())
        } else {
            getString(R.string.skip_mco_scan_and_go_not_in_store, storeName)
        }
        view.findViewById<Button>(R.id.okayButton)?.setOnClickListener { dismiss() }
    }

    /**
     * A launch for this one store has nothing to go back to, so closing the alert closes Skip.
     */
    override fun onDismiss(dialog: DialogInterface) {
        // Runs for Okay and for any other dismissal, such as back or a tap outside.
        super.onDismiss(dialog)
        if (!SkipSDKSettings.showNearbyStores) {
            SkipUISDK.exitSkip(false)
        }
    }
}
