/*
 * Shows a login screen that offers email and password, Google and Facebook sign-in, passes the
 * credentials to a LoginViewModel shared across the activity, and shows its loginResult flow as a
 * loader or an error dialog. onViewCreated looks up the views and then calls one initialize method
 * per control. The Facebook CallbackManager is created in onCreateView, before the Facebook button
 * can register against it. Both external sign-ins return through onActivityResult, which first
 * hands the data to the Facebook manager and then resolves a Google account by request code.
 */
package com.evvalor.skipsdk_ui.onboarding.login

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.activity.addCallback
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.navGraphViewModels

import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.evvalor.skipsdk_ui.R
import com.evvalor.skipsdk_ui.common.LoaderSkip
import com.evvalor.skipsdk_ui.helpers.GOOGLE_AUTH_RESPONSE_CODE
import com.evvalor.skipsdk_ui.helpers.facebookCallbackManager
import com.evvalor.skipsdk_ui.helpers.gso
import com.evvalor.skipsdk_ui.helpers.hide
import com.evvalor.skipsdk_ui.helpers.mGoogleSignInClient
import com.evvalor.skipsdk_ui.helpers.navigateSafe
import com.evvalor.skipsdk_ui.helpers.show
import com.evvalor.skipshopper.SkipSDK.SkipViewModel
import com.evvalor.skipshopper.SkipSDK.helpers.network.ResourceStatus
import com.evvalor.skipshopper.SkipSDK.viewmodel.onboarding.LoginViewModel
import com.evvalor.skipshopper.SkipSDK.viewmodel.onboarding.OnboardingViewModelSkip

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

import model.NetworkSkipError

/**
 * Hosts the first screen of the onboarding navigation graph and is reached through the generated
 * OnboardingLoginFragmentDirections actions.
 */
internal class OnboardingLoginFragment : Fragment() {

    /**
     * All view references stay null until onViewCreated assigns them, and every use goes through a
     * safe call.
     */
    private var helpText: TextView? = null
    private var signUpText: TextView? = null
    private var forgotPassword: TextView? = null
    private var emailTextField: EditText? = null
    private var passwordField: EditText? = null
    private var googleButton: Button? = null
    private var facebookButton: Button? = null
    private var loader: LoaderSkip? = null

    /**
     * This ViewModel is scoped to the onboarding navigation graph, so it lives as long as that
     * graph is on the back stack.
     */
    private val onboardingViewModelSkip: OnboardingViewModelSkip by navGraphViewModels(R.id.onboarding_graph)
    private val skipViewModel: SkipViewModel by activityViewModels()
    /**
     * This instance is scoped to the activity, so other fragments in the same activity get the
     * same login state and flow.
     */
    internal val loginViewModel: LoginViewModel by activityViewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The callback is bound to this fragment's lifecycle, so back presses are swallowed only
        // while this screen is at least started.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            // Back presses are consumed without action on this screen
        }
    }

    /**
     * Only a successful login has an effect; errors and cancellations leave the screen unchanged.
     */
    private val facebookCallback: FacebookCallback<LoginResult> = object : FacebookCallback<LoginResult> {
        override fun onError(exception: FacebookException) {
        }

        override fun onCancel() {
        }

        override fun onSuccess(result: LoginResult?) {
            // A null result or a missing access token sends nothing to the ViewModel.
            val accessToken = result?.accessToken
            accessToken?.let { token ->
                loginViewModel.loginWithFacebook(token.token)
            }

        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The manager is created before any click can register facebookCallback with it, and
        // onActivityResult forwards results to it; each new view gets a fresh manager.
        setupFacebookCallback()
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_onboarding_startup_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The client is stored in the shared top-level mGoogleSignInClient, which the Google
        // button reads when it is clicked.
        mGoogleSignInClient = GoogleSignIn.getClient(requireActivity(), gso)

        helpText = view.findViewById<TextView>(R.id.helpText)
        signUpText = view.findViewById<TextView>(R.id.dontHaveAnAccountSignUpHere)
        forgotPassword = view.findViewById<TextView>(R.id.forgotPassword)
        emailTextField = view.findViewById<EditText>(R.id.emailTextField)
        passwordField = view.findViewById<EditText>(R.id.passwordTextField)
        googleButton = view.findViewById<Button>(R.id.googleButton)
        facebookButton = view.findViewById<Button>(R.id.facebookButton)
        loader = view.findViewById(R.id.loader)

        // The loader starts hidden and appears only when the flow emits LOADING.
        loader?.hide()

        initializeHelpText()
        initializeSignUpText()
        initializeForgotPasswordText()
        initializePasswordField()
        initializeGoogleButton()
        initializeFacebookButton()

        // Collection is tied to the view lifecycle, so it stops when the view is destroyed and
        // starts again with the next view.
        loginViewModel.loginResult.onEach { result ->
            when(result.status) {
                ResourceStatus.LOADING -> {
                    loader?.show()
                }
                ResourceStatus.SUCCESS -> {
                    loader?.hide()
                }
                // An ERROR result is expected to carry both errorResponse and statusCode, because
                // the !! operators throw if either is null.
                ResourceStatus.ERROR -> {
                    loader?.hide()
                    val errorBundle = bundleOf("error" to NetworkSkipError(
                        "Uh Oh",
                        result.errorResponse!!,
                        result.statusCode!!,
                        this.getString(R.string.skip_mco_okay)
                    ))
                    // The NetworkSkipError travels in the bundle under the key "error" to the
                    // error alert destination.
                    navigateSafe(
                        R.id.showErrorAlert,
                        errorBundle
                    )
                }
                else -> Unit
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)

    }

    private fun initializeGoogleButton() {
        googleButton?.setOnClickListener {
            // The result comes back in onActivityResult, matched by GOOGLE_AUTH_RESPONSE_CODE.
            startActivityForResult(mGoogleSignInClient?.signInIntent, GOOGLE_AUTH_RESPONSE_CODE)
        }
    }

    private fun initializePasswordField() {
        // Only the keyboard Done action starts a login. Inside with, this is the email text.
        // Returning false reports the action as unhandled, so the default editor behaviour still
        // runs.
        passwordField?.setOnEditorActionListener { v, actionId, event ->
            with(emailTextField?.text.toString()) {
                when (actionId) {
                    EditorInfo.IME_ACTION_DONE -> {
                        loginViewModel.login(this, passwordField?.text.toString())
                    }
                }
            }
            return@setOnEditorActionListener false
        }
    }

    private fun initializeHelpText() {
        helpText?.setOnClickListener {
            navigateSafe(R.id.action_global_onboardinghelpfragment)
        }
    }

    private fun initializeForgotPasswordText() {
        // OR-ing in the underline flag keeps any paint flags the view already has.
        forgotPassword?.paintFlags =  (forgotPassword?.paintFlags ?: 0) or Paint.UNDERLINE_TEXT_FLAG
        //transfer email into reset password fragment
        forgotPassword?.setOnClickListener {
            // The current email is passed as a navigation argument for the reset-password screen;
            // it may be an empty string.
            val emailText = emailTextField?.text.toString()
            navigateSafe(
                OnboardingLoginFragmentDirections
                    .actionOnboardingstartupfragmentskipToResetpasswordenteremailfragmentskip(emailText)
            )
        }
    }

    private fun initializeSignUpText() {
        signUpText?.linksClickable = true
        signUpText?.isClickable = true
        // Without LinkMovementMethod, the ClickableSpan appended below would not receive taps.
        signUpText?.movementMethod = LinkMovementMethod.getInstance()
        val context = context
        // When the fragment has no context, the text is left as the layout defines it.
        if (context != null) {
            val differentText: Spannable = SpannableString (this.getString(R.string.skip_mco_dont_have_an_account))
            differentText.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.skip_mco_color_on_primary_light)), 0, differentText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            signUpText?.text =  differentText
            // The sign-up phrase is built separately and appended after a space, so only that part
            // navigates to account creation.
            val ss = SpannableString(this.getString(R.string.skip_mco_sign_up_here))
            val clickableSpan: ClickableSpan = object : ClickableSpan() {
                override fun onClick(textView: View) { this@OnboardingLoginFragment.navigateSafe(OnboardingLoginFragmentDirections.actionOnboardingstartupfragmentskipToCreateaccountstartfragment()) }
                override fun updateDrawState(ds: TextPaint) {
                    // This removes the underline that ClickableSpan draws by default, while the
                    // ForegroundColorSpan still sets the blue colour.
                    ds.isUnderlineText = false // set to false to remove underline
                }
            }
            ss.setSpan(clickableSpan, 0, ss.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            ss.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.skip_mco_clickable_blue)), 0, ss.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            signUpText?.append(" ")
            signUpText?.append(ss)
        }
    }

    private fun initializeFacebookButton() {
        facebookButton?.setOnClickListener {
            // The callback is registered on every click, and logging out first clears any earlier
            // session, so each attempt starts a new login that asks for email and public_profile.
            LoginManager.getInstance().registerCallback(facebookCallbackManager, facebookCallback)
            LoginManager.getInstance().logOut()
            LoginManager.getInstance().logInWithReadPermissions(this, listOf("email", "public_profile"))
        }
    }

    private fun setupFacebookCallback() {
        facebookCallbackManager = CallbackManager.Factory.create()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result goes to the Facebook manager, whatever the request code; Google results are
        // handled only for their own code.
        facebookCallbackManager.onActivityResult(requestCode, resultCode, data)
        if (requestCode == GOOGLE_AUTH_RESPONSE_CODE) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleSignInResult(task)
        }
    }

    private fun handleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            // getResult throws ApiException when sign-in failed or was cancelled; its status code is
            // logged and the login screen stays as it is.
            val account = completedTask.getResult(ApiException::class.java)
            // GlobalScope is not tied to this fragment's lifecycle, so completeSignIn keeps
            // running even if the screen goes away, while still holding a reference to this
            // fragment.
            GlobalScope.launch {
                completeSignIn(
                    account = account,
                    fragment = this@OnboardingLoginFragment
                )
            }
        } catch (e: ApiException) {
            Log.w("Google Sign In", "Sign-in failed or was cancelled: ${e.statusCode}")
        }
    }
}
