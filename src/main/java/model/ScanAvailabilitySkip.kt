/*
 * Each value combines the buying channels with a notes flag, and its wire string is set by
 * SerialName, e.g. scan_notes_required.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Where a PLU item can be bought (Scan & Go, Order Ahead or both) and whether it needs notes there.
 */
@Serializable
enum class ScanAvailabilitySkip {
    @SerialName("scan_and_order_ahead") SCAN_AND_ORDER_AHEAD,
    @SerialName("scan") SCAN,
    @SerialName("order_ahead") ORDER_AHEAD,
    @SerialName("scan_and_order_ahead_notes_required") SCAN_AND_ORDER_AHEAD_NOTES_REQUIRED,
    @SerialName("scan_notes_required") SCAN_NOTES_REQUIRED,
    @SerialName("order_ahead_notes_required") ORDER_AHEAD_NOTES_REQUIRED,
    /**
     * Not offered through Scan & Go or through Order Ahead.
     */
    @SerialName("unavailable") UNAVAILABLE
}
