/*
 * Shows the signed-in shopper's profile and lets them edit their first name, last name and photo.
 * onViewCreated looks up every view, then wires listeners. The activity-shared SkipViewModel's
 * shopper flow fills both the read-only texts and the edit fields. The header's edit and save
 * actions open the editing layout and send an update request through ProfileViewModel, whose
 * status flow drives the loader, closes the editor on success or opens an error alert. A picked
 * photo is held as a Base64 string in updateImage until save, and both flows are collected in the
 * view lifecycle scope so collection ends with the view.
 */
package com.evvalor.skipsdk_ui.menu.profile

import android.app.Activity
import android.graphics.Paint
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.github.dhaval2404.imagepicker.ImagePicker
import com.google.android.material.imageview.ShapeableImageView
import com.evvalor.skipsdk_ui.R
import com.evvalor.skipsdk_ui.common.LoaderSkip
import com.evvalor.skipsdk_ui.helpers.convertBitmapToBase64String
import com.evvalor.skipsdk_ui.helpers.hide
import com.evvalor.skipsdk_ui.helpers.navigateSafe
import com.evvalor.skipsdk_ui.helpers.remove
import com.evvalor.skipsdk_ui.helpers.show
import com.evvalor.skipsdk_ui.menu.custom.MenuHeaderLayout
import com.evvalor.skipshopper.SkipSDK.SkipViewModel
import com.evvalor.skipshopper.SkipSDK.helpers.network.ResourceStatus
import com.evvalor.skipshopper.SkipSDK.viewmodel.profile.ProfileViewModel
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import model.NetworkSkipError
import model.SkipShopper
import model.UpdateShopperProfileRequestBody

class ProfileFragment : Fragment() {

    /**
     * Scoped to the hosting activity, so it is shared with other fragments there; here it supplies
     * the current shopper.
     */
    private val skipViewModel by activityViewModels<SkipViewModel>()
    /**
     * Scoped to this fragment; it sends profile updates and reports their progress through
     * shopperUpdateStatus.
     */
    private val profileViewModel by viewModels<ProfileViewModel>()

    /**
     * View references stay null until onViewCreated assigns them, so every use goes through ?. and
     * does nothing when a view is absent.
     */
    private var firstNameText: TextView? = null
    private var lastNameText: TextView? = null
    private var birthdayText: TextView? = null
    private var emailText: TextView? = null
    private var phoneText: TextView? = null
    var shopperEditProfilePicture: ShapeableImageView? = null
    private var loader: LoaderSkip? = null
    private var rewardsText: TextView? = null
    private var shopperProfilePicture: ShapeableImageView? = null
    private var changePasswordText: TextView? = null
    private var signOutText: TextView? = null
    private var profileHeaderLayout: MenuHeaderLayout? = null
    private var editingProfileLayout: ConstraintLayout? = null
    private var firstNameTextField: EditText? = null
    private var lastNameTextField: EditText? = null
    private var birthdayTextField: EditText? = null
    private var emailTextField: EditText? = null
    private var phoneTextField: EditText? = null
    private var changeEmailButton: Button? = null
    private var changePhoneButton: Button? = null
    private var changePhotoButton: Button? = null

    /**
     * Base64 text of the last photo picked; null means no new photo was chosen and is sent as
     * avatarImage on save. It is not cleared after a save, so a later save sends the same image
     * again.
     */
    var updateImage: String? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_shopper_profile, container, false)
    }

    /**
     * All lookups must run before the initialize calls, because those calls read the fields when
     * they attach their listeners.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // UI Elements
        firstNameText = view.findViewById<TextView>(R.id.firstNameText)
        lastNameText = view.findViewById<TextView>(R.id.lastNameText)
        birthdayText = view.findViewById<TextView>(R.id.birthdayText)
        emailText = view.findViewById<TextView>(R.id.emailText)
        phoneText = view.findViewById<TextView>(R.id.phoneText)
        rewardsText = view.findViewById<TextView>(R.id.rewardsText)
        shopperProfilePicture =
            view.findViewById<ShapeableImageView>(R.id.shopperProfilePicture)
        changePasswordText = view.findViewById<TextView>(R.id.changePasswordText)
        signOutText = view.findViewById<TextView>(R.id.signOutText)
        profileHeaderLayout = view.findViewById<MenuHeaderLayout>(R.id.profileHeaderLayout)
        editingProfileLayout = view.findViewById<ConstraintLayout>(R.id.editingProfileLayout)
        firstNameTextField = view.findViewById<EditText>(R.id.firstNameTextField)
        lastNameTextField = view.findViewById<EditText>(R.id.lastNameTextField)
        birthdayTextField = view.findViewById<EditText>(R.id.birthdayTextField)
        emailTextField = view.findViewById<EditText>(R.id.emailTextField)
        phoneTextField = view.findViewById<EditText>(R.id.phoneTextField)
        shopperEditProfilePicture =
            view.findViewById<ShapeableImageView>(R.id.shopperEditProfilePicture)
        changeEmailButton = view.findViewById<Button>(R.id.changeEmailButton)
        changePhoneButton = view.findViewById<Button>(R.id.changePhoneButton)
        changePhotoButton = view.findViewById<Button>(R.id.changePhotoButton)
        loader = view.findViewById<LoaderSkip>(R.id.loader)

        // Setup shopper information
        initializeShopperListener()
        initializeEditText()
        initializeSaveText()

        initializeChangePasswordText()
        initializeSignOutText()

        // Update Shopper Information
        initializeShopperUpdateListener()
        initializeChangePhotoButton()
    }

    /**
     * SUCCESS hides the loader, removes the editing layout and switches the header back to its
     * edit action. LOADING only shows the loader, and any other status is ignored.
     */
    private fun initializeShopperUpdateListener() {
        profileViewModel.shopperUpdateStatus
            .onEach { result ->
                when (result.status) {
                    ResourceStatus.SUCCESS -> {
                        loader?.let { hide(it) }
                        editingProfileLayout?.let { remove(it) }
                        profileHeaderLayout?.showEditText()
                    }
                    ResourceStatus.ERROR -> {
                        loader?.let { hide(it) }
                        // Requires result.errorResponse and result.statusCode to be non-null. The
                        // error object is passed under the key "error" to the error alert
                        // destination, with the okay string as its button text.
                        val args: Bundle = bundleOf("error" to NetworkSkipError(
                            "Uh Oh",
                            result.errorResponse!!,
                            result.statusCode!!,
                            getString(R.string.skip_mco_okay)
                        ))
                        navigateSafe(R.id.showErrorAlert, args)
                    }
                    ResourceStatus.LOADING -> {
                        loader?.let { show(it) }
                    }
                    else -> {}
                }
            }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    /**
     * On RESULT_OK the chosen image's URI is shown at once in the edit picture, then decoded into
     * a bitmap through the content resolver and Base64-encoded into updateImage. RESULT_ERROR
     * shows the picker's error message in a toast. Other result codes, such as a cancel, change
     * nothing.
     */
    private fun initializeChangePhotoButton() {
        changePhotoButton?.setOnClickListener {
            ImagePicker.with(this)
                .compress(100)
                .start() { resultCode, data ->
                    when (resultCode) {
                        Activity.RESULT_OK -> {
                            val fileUri = data?.data
                            shopperEditProfilePicture?.setImageURI(fileUri)
                            val bitmap =
                                MediaStore.Images.Media.getBitmap(context?.contentResolver, fileUri)
                            updateImage = convertBitmapToBase64String(bitmap)
                        }
                        ImagePicker.RESULT_ERROR -> {
                            Toast.makeText(context, ImagePicker.getError(data), Toast.LENGTH_SHORT)
                                .show()
                        }
                    }
                }
        }
    }

    private fun initializeChangePasswordText() {
        // ORs the underline flag into the existing paint flags so other flags are kept; when the
        // view is null the ?: fallback is computed but the assignment itself does nothing.
        changePasswordText?.paintFlags =
            changePasswordText?.paintFlags?.or(Paint.UNDERLINE_TEXT_FLAG) ?: Paint.UNDERLINE_TEXT_FLAG
        changePasswordText?.setOnClickListener {

        }
    }

    private fun initializeSignOutText() {
        signOutText?.paintFlags =
            signOutText?.paintFlags?.or(Paint.UNDERLINE_TEXT_FLAG) ?: Paint.UNDERLINE_TEXT_FLAG
        signOutText?.setOnClickListener {
            navigateSafe(ProfileFragmentDirections.showSignOutAlert())
        }
    }

    /**
     * Null emissions are skipped, so the views keep the last shopper they showed.
     */
    private fun initializeShopperListener() {
        skipViewModel.shopper.onEach { shopper ->
            shopper?.let {
                bindShopperInformation(it)
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    /**
     * Entering edit mode shows the editing layout and switches the header from edit to save;
     * leaving it happens only in the SUCCESS branch of the update listener.
     */
    private fun initializeEditText() {
        profileHeaderLayout?.setEditTextClickListener(onClick = {
            editingProfileLayout?.let { show(it) }
            profileHeaderLayout?.showSaveText()
        })
    }

    /**
     * Only the first and last name fields are read; the birthday, email and phone fields are
     * filled but never sent. If a field reference is null, the ?. call gives null and toString()
     * turns it into the text "null".
     */
    private fun initializeSaveText() {
        profileHeaderLayout?.setSaveTextClickListener {
            val firstName = firstNameTextField?.text.toString()
            val lastName = lastNameTextField?.text.toString()

            profileViewModel.updateShopperAccount(
                UpdateShopperProfileRequestBody(
                    avatarImage = updateImage,
                    firstName = firstName,
                    lastName = lastName
                )
            )
        }
    }

    /**
     * Fills both the display texts and the edit fields, so editing starts from the current values.
     * Any later shopper emission overwrites text the user has typed but not saved. Glide loads the
     * same avatar URL into both pictures, replacing a photo that was picked but not yet saved.
     */
    private fun bindShopperInformation(shopper: SkipShopper) {
        firstNameText?.setText(shopper.firstName)
        lastNameText?.setText(shopper.lastName)
        birthdayText?.setText(shopper.birthdayToDisplay)
        emailText?.setText(shopper.email)
        phoneText?.setText(shopper.phoneNumber)
        shopperProfilePicture?.let { Glide.with(this).load(shopper.avatarUrl).into(it) }
        shopperEditProfilePicture?.let { Glide.with(this).load(shopper.avatarUrl).into(it) }

        firstNameTextField?.setText(shopper.firstName)
        lastNameTextField?.setText(shopper.lastName)
        birthdayTextField?.setText(shopper.birthdayToDisplay)
        emailTextField?.setText(shopper.email)
        phoneTextField?.setText(shopper.phoneNumber)
    }

}
