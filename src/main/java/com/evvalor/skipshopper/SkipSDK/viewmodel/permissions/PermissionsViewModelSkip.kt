/*
 * Holds the location and camera permission states as flows for a UI to observe. On construction it
 * asks the permissions controller whether each permission is already granted; a granted one starts
 * as GRANTED and any other stays DEFAULT. The request methods launch coroutines on clientScope
 * that ask the controller for the permission and then overwrite the matching status.
 */
package com.evvalor.skipshopper.SkipSDK.viewmodel.permissions

import com.evvalor.skipshopper.SkipSDK.permissions.DeniedAlwaysException
import com.evvalor.skipshopper.SkipSDK.permissions.DeniedException
import com.evvalor.skipshopper.SkipSDK.permissions.Permission
import com.evvalor.skipshopper.SkipSDK.permissions.PermissionsController
import com.evvalor.skipshopper.SkipSDK.viewmodel.CFlow
import com.evvalor.skipshopper.SkipSDK.viewmodel.SkipBaseViewModel
import com.evvalor.skipshopper.SkipSDK.viewmodel.asCommonFlow

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

import model.PermissionStatusSkip

class PermissionsViewModelSkip(val permissionsController: PermissionsController) : SkipBaseViewModel() {

    /**
     * Both statuses start at DEFAULT. A state flow keeps only its latest value, so a late
     * collector sees the current status and not earlier ones.
     */
    private val _locationPermissionStatus = MutableStateFlow(PermissionStatusSkip.DEFAULT)
    private val _cameraPermissionStatus = MutableStateFlow(PermissionStatusSkip.DEFAULT)

    val locationPermissionStatus: CFlow<PermissionStatusSkip>
        get() = _locationPermissionStatus.asCommonFlow()

    val cameraPermissionStatus: CFlow<PermissionStatusSkip>
        get() = _cameraPermissionStatus.asCommonFlow()

    /**
     * Properties declared above this block are initialised before it runs, so the state flows
     * already exist when the checks write to them.
     */
    init {
        checkLocationPermission()
        checkCameraPermission()
    }

    /**
     * This check only ever moves a status to GRANTED, so a permission that is not granted is left
     * at DEFAULT.
     */
    private fun checkLocationPermission() {
        if (permissionsController.isPermissionGranted(Permission.LOCATION)) {
            _locationPermissionStatus.value = PermissionStatusSkip.GRANTED
        }
    }

    private fun checkCameraPermission() {
        if (permissionsController.isPermissionGranted(Permission.CAMERA)) {
            _cameraPermissionStatus.value = PermissionStatusSkip.GRANTED
        }
    }

    fun requestLocationPermission() {
        clientScope.launch {
            // providePermission suspends until the controller settles the request, and returning
            // without a throw counts as granted. Exceptions of other types are not caught here.
            try {
                permissionsController.providePermission(Permission.LOCATION)
                _locationPermissionStatus.value = PermissionStatusSkip.GRANTED
            } catch (e: DeniedAlwaysException) {
                _locationPermissionStatus.value = PermissionStatusSkip.DENIED_ALWAYS
            } catch (e: DeniedException) {
                _locationPermissionStatus.value = PermissionStatusSkip.DENIED_ALWAYS
            }
        }
    }


    fun requestCameraPermission() {
        clientScope.launch {
            try {
                permissionsController.providePermission(Permission.CAMERA)
                _cameraPermissionStatus.value = PermissionStatusSkip.GRANTED
            } catch (e: DeniedAlwaysException) {
                _cameraPermissionStatus.value = PermissionStatusSkip.DENIED_ALWAYS
            } catch (e: DeniedException) {
                _cameraPermissionStatus.value = PermissionStatusSkip.DENIED_ALWAYS
            }
        }
    }

}
