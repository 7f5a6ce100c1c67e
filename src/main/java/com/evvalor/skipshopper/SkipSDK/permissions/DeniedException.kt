package com.evvalor.skipshopper.SkipSDK.permissions

/**
 * The user refused the permission; it may be asked for again.
 */
open class DeniedException(val permission: Permission, message: String? = null) : Exception(message)

/**
 * The user refused the permission for good; only the system settings can grant it now.
 */
class DeniedAlwaysException(permission: Permission, message: String? = null) : DeniedException(permission, message)
