/*
 * The states a ResourceSkip can be in, set by its companion factories.
 */
package com.evvalor.skipshopper.SkipSDK.helpers.network

enum class ResourceStatus {
    SUCCESS,
    ERROR,
    LOADING,
    ALREADY_LOADED,
    UNINTIALIZED
}
