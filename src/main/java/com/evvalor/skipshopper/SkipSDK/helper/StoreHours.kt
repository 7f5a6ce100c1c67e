/*
 * Reads a store's weekly hours against the device clock. hoursFor picks the day's entry and
 * parseHoursTime turns its text into a LocalTime. isOpen and getNextAvailableDateTime compare that
 * with localNow, and getHourMinutesAmPm formats the result for display.
 */
package com.evvalor.skipshopper.SkipSDK.helper

import kotlinx.datetime.Clock
import kotlinx.datetime.DatePeriod
import kotlinx.datetime.DayOfWeek
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.LocalTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.plus
import kotlinx.datetime.toLocalDateTime
import model.SkipHours
import model.SkipStoreHours

/**
 * Store hours are read in the device time zone.
 */
internal fun localNow(now: Instant = Clock.System.now()): LocalDateTime = now.toLocalDateTime(TimeZone.currentSystemDefault())

/**
 * Every weekday but Saturday is listed, so the else branch is Saturday.
 */
internal fun SkipStoreHours.hoursFor(day: DayOfWeek): SkipHours = when (day) {
    DayOfWeek.SUNDAY -> sunday
    DayOfWeek.MONDAY -> monday
    DayOfWeek.TUESDAY -> tuesday
    DayOfWeek.WEDNESDAY -> wednesday
    DayOfWeek.THURSDAY -> thursday
    DayOfWeek.FRIDAY -> friday
    else -> saturday
}

/**
 * Reads "H:mm" or "H:mm:ss"; anything else gives null.
 */
internal fun parseHoursTime(text: String): LocalTime? {
    // Any part that is not a whole number returns null from the whole function, so "9:3a" gives
    // null.
    val parts = text.trim().split(":").map { it.toIntOrNull() ?: return null }
    if (parts.size < 2 || parts[0] !in 0..24 || parts[1] !in 0..59) return null
    // "24:00" closes at the end of the day.
    if (parts[0] == 24) return LocalTime(23, 59, 59)
    // A third part sets the seconds, clamped to 0..59: "9:30" gives 09:30:00 and "9:30:75" gives
    // 09:30:59.
    return LocalTime(parts[0], parts[1], parts.getOrElse(2) { 0 }.coerceIn(0, 59))
}

/**
 * Today's entry of the weekly hours, or null when there are no hours.
 */
fun todaysHours(hours: SkipStoreHours?): SkipHours? = hours?.hoursFor(localNow().dayOfWeek)

/**
 * True while the current time is inside the day's hours. Hours that end before they start run past
 * midnight. No hours, or hours that cannot be read, count as closed.
 */
fun isOpen(hours: SkipHours?): Boolean {
    hours ?: return false
    val start = parseHoursTime(hours.startTime) ?: return false
    val end = parseHoursTime(hours.endTime) ?: return false
    val now = localNow().time
    // Both ends count as open. With hours 22:00 to 2:00, start is after end, so 1:00 is open
    // (before the end) and 21:00 is closed.
    return if (start <= end) now in start..end else now >= start || now <= end
}

/**
 * The next time the hours open after now: today's opening when it is still ahead, otherwise the
 * opening of the following days. Null when there are no hours or none can be read.
 */
fun SkipStoreHours?.getNextAvailableDateTime(now: Instant): LocalDateTime? {
    this ?: return null
    val current = localNow(now)
    // Covers eight days, today and the next seven, so today's weekday is checked again a week
    // later when its opening has passed. Days whose start cannot be read are skipped.
    for (offset in 0..7) {
        val date = current.date.plus(DatePeriod(days = offset))
        val start = parseHoursTime(hoursFor(date.dayOfWeek).startTime) ?: continue
        val opening = LocalDateTime(date, start)
        if (opening > current) return opening
    }
    return null
}

/**
 * "9:00 AM"; "N/A" when there is no next opening.
 */
fun LocalDateTime?.getOpenTimeAmPm(): String = this?.let { getHourMinutesAmPm(it) } ?: "N/A"

/**
 * 13:05 gives "1:05 PM" and 0:30 gives "12:30 AM".
 */
fun getHourMinutesAmPm(dateTime: LocalDateTime): String {
    // Hours 0 and 12 both show as 12.
    val hour = if (dateTime.hour % 12 == 0) 12 else dateTime.hour % 12
    val minute = dateTime.minute.toString().padStart(2, '0')
    return "$hour:$minute ${if (dateTime.hour < 12) "AM" else "PM"}"
}
