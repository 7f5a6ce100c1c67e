package com.evvalor.skipsdk_ui.onboarding

import android.widget.EditText
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.evvalor.skipsdk_ui.R
import com.evvalor.skipsdk_ui.common.LoaderSkip
import com.evvalor.skipsdk_ui.helpers.hide
import com.evvalor.skipsdk_ui.helpers.navigateSafe
import com.evvalor.skipsdk_ui.helpers.show
import com.evvalor.skipshopper.SkipSDK.helpers.network.ResourceSkip
import com.evvalor.skipshopper.SkipSDK.helpers.network.ResourceStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import model.NetworkSkipError

/**
 * While the view lives: the loader shows while a request runs, a failure opens the error alert, and
 * a success goes to onSuccess with its data.
 */
internal fun <T> Fragment.observeResult(
    results: Flow<ResourceSkip<T>>,
    loader: LoaderSkip?,
    onSuccess: (T?) -> Unit = {}
) {
    results.onEach { result ->
        when (result.status) {
            ResourceStatus.LOADING -> loader?.show()
            ResourceStatus.SUCCESS -> {
                loader?.hide()
                onSuccess(result.data)
            }
            ResourceStatus.ERROR -> {
                loader?.hide()
                navigateSafe(
                    R.id.showErrorAlert,
                    bundleOf("error" to NetworkSkipError(
                        "Uh Oh",
                        result.errorResponse!!,
                        result.statusCode!!,
                        getString(R.string.skip_mco_okay)
                    ))
                )
            }
            else -> loader?.hide()
        }
    }.launchIn(viewLifecycleOwner.lifecycleScope)
}

/**
 * Shows the error on the field when the check fails; true when it passes.
 */
internal fun EditText?.check(valid: Boolean, error: String): Boolean {
    this?.error = if (valid) null else error
    return valid
}

internal val EditText?.value: String
    get() = this?.text?.toString()?.trim() ?: ""
