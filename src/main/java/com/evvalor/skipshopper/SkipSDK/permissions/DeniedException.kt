package com.evvalor.skipshopper.SkipSDK.permissions

/**
 * The user refused the permission; it may be asked for again.
 */
open class DeniedException : Exception()

/**
 * The user refused the permission for good; only the system settings can grant it now.
 */
class DeniedAlwaysException : DeniedException()
