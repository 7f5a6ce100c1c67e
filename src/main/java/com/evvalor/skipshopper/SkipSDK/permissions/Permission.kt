/*
 * Maps each permission the SDK asks for to the Android manifest permissions that
 * PermissionsController checks and requests together.
 */
package com.evvalor.skipshopper.SkipSDK.permissions

import android.Manifest

/**
 * A permission counts as granted when any of its Android permissions is granted (coarse location
 * is enough for LOCATION).
 */
enum class Permission(internal val androidPermissions: Array<String>) {
    LOCATION(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)),
    CAMERA(arrayOf(Manifest.permission.CAMERA))
}
