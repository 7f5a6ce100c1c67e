/*
 * Checks runtime permissions against the application context and requests them through a headless
 * ResolverFragment on the bound FragmentManager. providePermission returns at once when the
 * permission is already granted. Otherwise it suspends on the main thread until the fragment's
 * result callback fires, then turns a refusal into DeniedException or DeniedAlwaysException. bind
 * must come before any request that needs the dialog, and the binding is dropped when that
 * lifecycle is destroyed.
 */
package com.evvalor.skipshopper.SkipSDK.permissions

import android.content.Context
import android.content.pm.PackageManager
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume

/**
 * Checks and requests runtime permissions. Requests need a FragmentManager given through bind.
 */
class PermissionsController(private val applicationContext: Context) {

    private var fragmentManager: FragmentManager? = null

    fun bind(lifecycle: Lifecycle, fragmentManager: FragmentManager) {
        this.fragmentManager = fragmentManager

        lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY && this.fragmentManager === fragmentManager) {
                this.fragmentManager = null
            }
        })
    }

    fun isPermissionGranted(permission: Permission): Boolean =
        permission.androidPermissions.any {
            ContextCompat.checkSelfPermission(applicationContext, it) == PackageManager.PERMISSION_GRANTED
        }

    /**
     * Returns when the permission is granted; throws DeniedAlwaysException when the system will not
     * ask again, DeniedException otherwise.
     */
    suspend fun providePermission(permission: Permission) {
        if (isPermissionGranted(permission)) return

        // Fragment transactions and the result launcher must run on the main thread.
        withContext(Dispatchers.Main) {
            val manager = fragmentManager
                ?: throw IllegalStateException("PermissionsController is not bound to a FragmentManager")
            // An existing resolver under the tag is reused instead of adding another. commitNow
            // attaches a new one before request launches.
            val resolver = manager.findFragmentByTag(RESOLVER_TAG) as? ResolverFragment
                ?: ResolverFragment().also { manager.beginTransaction().add(it, RESOLVER_TAG).commitNow() }

            // Resumes true when any of the Android permissions was granted, the same any-rule as
            // isPermissionGranted: LOCATION with only coarse location granted counts.
            val granted = suspendCancellableCoroutine<Boolean> { continuation ->
                resolver.request(permission.androidPermissions) { results ->
                    continuation.resume(results.values.any { it })
                }
            }

            if (!granted) {
                // After a refusal, a false rationale for every permission means the system will
                // not show the dialog again.
                val askAgain = permission.androidPermissions.any { resolver.shouldShowRequestPermissionRationale(it) }
                if (askAgain) throw DeniedException() else throw DeniedAlwaysException()
            }
        }
    }

    /**
     * Headless fragment that owns the permission request launcher.
     */
    class ResolverFragment : Fragment() {
        private var callback: ((Map<String, Boolean>) -> Unit)? = null

        private val launcher: ActivityResultLauncher<Array<String>> =
            registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { results ->
                val done = callback
                // The callback is cleared before it is invoked, so it runs once per result. Only
                // one request is tracked at a time, because request overwrites it.
                callback = null
                done?.invoke(results)
            }

        fun request(permissions: Array<String>, onResult: (Map<String, Boolean>) -> Unit) {
            callback = onResult
            launcher.launch(permissions)
        }
    }

    private companion object {
        const val RESOLVER_TAG = "SkipPermissionsResolver"
    }
}
