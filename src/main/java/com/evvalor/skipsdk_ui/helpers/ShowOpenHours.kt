/*
 * Chooses between two strings. When todaysHours gives an entry for today and it is open, the
 * entry's start and end times are shown. Otherwise the next opening after the current instant is
 * shown. The view is made visible either way.
 */
package com.evvalor.skipsdk_ui.helpers

import android.widget.TextView
import com.evvalor.skipsdk_ui.R
import com.evvalor.skipshopper.SkipSDK.helper.getHourMinutesAmPm
import com.evvalor.skipshopper.SkipSDK.helper.getNextAvailableDateTime
import com.evvalor.skipshopper.SkipSDK.helper.getOpenTimeAmPm
import com.evvalor.skipshopper.SkipSDK.helper.isOpen
import com.evvalor.skipshopper.SkipSDK.helper.parseHoursTime
import com.evvalor.skipshopper.SkipSDK.helper.todaysHours
import kotlinx.datetime.Clock
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import model.SkipStoreHours

/**
 * Shows today's hours while open ("Open today 8:00 AM - 8:00 PM"), otherwise when it opens next.
 */
fun showOpenHoursForHours(hours: SkipStoreHours, textView: TextView) {
    val today = todaysHours(hours)
    textView.text = if (today != null && isOpen(today)) {
        textView.context.getString(R.string.skip_mco_open_hours, amPm(today.startTime), amPm(today.endTime))
    } else {
        textView.context.getString(R.string.skip_mco_closed_opens_at, hours.getNextAvailableDateTime(Clock.System.now()).getOpenTimeAmPm())
    }
    textView.show()
}

/**
 * The parsed time joins an arbitrary fixed date only so that getHourMinutesAmPm can format it; a
 * time that does not parse is shown as stored.
 */
private fun amPm(time: String): String =
    parseHoursTime(time)?.let { getHourMinutesAmPm(LocalDateTime(LocalDate(2000, 1, 1), it)) } ?: time
