/*
 * Shows a map of nearby stores with three bottom sheets (store list, location-permission prompt
 * and signed-out prompt), all driven by flows from view models shared with the activity.
 * onViewCreated finds the views, hides every sheet, wires click handlers and the list adapter,
 * requests the map asynchronously and starts collecting flows in the view lifecycle scope. A
 * granted permission starts location tracking, and each location update requests nearby stores.
 * Each stores emission collapses or hides the list sheet, refills the adapter and redraws the
 * markers. Settled camera moves and list taps go back to the stores view model, and a non-null
 * selected store opens its details screen.
 */
package com.evvalor.skipsdk_ui.map

import android.annotation.SuppressLint
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView

import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.evvalor.skipsdk_ui.R
import com.evvalor.skipsdk_ui.SkipUISDK
import com.evvalor.skipsdk_ui.common.LoaderSkip
import com.evvalor.skipsdk_ui.helpers.hide
import com.evvalor.skipsdk_ui.helpers.navigateSafe
import com.evvalor.skipsdk_ui.helpers.show
import com.evvalor.skipshopper.SkipSDK.SkipViewModel
import com.evvalor.skipshopper.SkipSDK.location.LatLngSkip
import com.evvalor.skipshopper.SkipSDK.permissions.PermissionsController
import com.evvalor.skipshopper.SkipSDK.viewmodel.location.LocationViewModelSkip
import com.evvalor.skipshopper.SkipSDK.viewmodel.permissions.PermissionsViewModelSkip
import com.evvalor.skipshopper.SkipSDK.viewmodel.shopping.ShoppingViewModel
import com.evvalor.skipshopper.SkipSDK.viewmodel.stores.StoreViewModelSkip

import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import model.PermissionStatusSkip
import model.SkipStore

/**
 * The fragment is its own list listener, so row taps reach storeSelected. It is also the camera
 * idle listener, registered in onMapReady, so each settled pan or zoom reports the new centre.
 */
internal class StoresMapFragmentSkip : Fragment(), OnMapReadyCallback, StoresListAdapter.StoreListListener, GoogleMap.OnCameraIdleListener {
    /**
     * activityViewModels shares these instances with the host activity and its other fragments, so
     * they outlive this fragment's view. The flows are still collected only for the view's
     * lifetime.
     */
    private val skipViewModel: SkipViewModel by activityViewModels()
    private val storesViewModel: StoreViewModelSkip by activityViewModels()
    private val shoppingViewModel: ShoppingViewModel by activityViewModels()
    private val permissionViewModel: PermissionsViewModelSkip by activityViewModels()
    private val locationViewModel: LocationViewModelSkip by activityViewModels()

    /**
     * The sheet helpers also read its stores property to decide whether the list may be shown.
     */
    private val storesListAdapter = StoresListAdapter(this)


    //region == Lateinits and Thingies
    private lateinit var permissionsController: PermissionsController
    /**
     * This stays null until onMapReady runs, so map work triggered earlier is skipped through the
     * safe calls.
     */
    private var mMap: GoogleMap? = null
    private var loader: LoaderSkip? = null

    // Button that asks for location permissions
    private var allowLocationAccessButton: Button? = null

    // Bottom Sheet 1: STORE LIST BOTTOM SHEET
    private var storesListBottomSheetBehavior: BottomSheetBehavior<View>? = null

    // Bottom Sheet to ask for location permissions
    private var locationBottomSheetBehavior: BottomSheetBehavior<View>? = null

    // Bottom Sheet to get login/create account if user is not logged in
    private var onboardingBottomSheetBehavior: BottomSheetBehavior<View>? = null

    private var storesListRV: RecyclerView? = null

    // Button to refresh and get more stores nearby to the location
    private var refreshImage: ImageView? = null

    private var listOfStoresButton: Button? = null

    private var menuButtonImage: ImageView? = null
    private var menuButtonInvisible: Button? = null

    private var loginButton: Button? = null

    private var createAccountButton: Button? = null

    //endregion

    //region == Fragment Lifecycle

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_stores_map_skip, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // === [Initialize Views] ===
        allowLocationAccessButton = view.findViewById(R.id.allowLocationAccessButton)
        storesListRV = view.findViewById(R.id.storesListRV)
        refreshImage = view.findViewById(R.id.refreshImage)
        listOfStoresButton = view.findViewById(R.id.listOfStoresButton)
        loader = view.findViewById(R.id.loader)
        menuButtonInvisible = view.findViewById(R.id.menuButtonInvisible)
        menuButtonImage = view.findViewById(R.id.menuButtonImage)
        loginButton = view.findViewById(R.id.loginButton)
        createAccountButton = view.findViewById(R.id.createAccountButton)

        // === [Initialize Bottom Sheets] ===
        locationBottomSheetBehavior =
            BottomSheetBehavior.from(view.findViewById(R.id.needLocationBottomSheetSkip))
        onboardingBottomSheetBehavior =
            BottomSheetBehavior.from(view.findViewById(R.id.loggedOutBottomSheetSkip))
        storesListBottomSheetBehavior =
            BottomSheetBehavior.from(view.findViewById(R.id.storesListBottomSheet))

        // === [Configure Bottom Sheets] ===
        storesListBottomSheetBehavior?.isHideable = true
        locationBottomSheetBehavior?.isHideable = true
        onboardingBottomSheetBehavior?.isHideable = true

        // Each sheet is made hideable just above, because a behavior that isn't hideable does not
        // accept STATE_HIDDEN.
        locationBottomSheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
        onboardingBottomSheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
        storesListBottomSheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN

        // Views and sheet behaviors must be assigned before these helpers and the observers use
        // them. The adapter is attached before any stores flow is collected.
        setupStoreList()
        setupLocationPermissionButtonSheet()
        setupOnboardingBottomSheet()
        setupStoresListBottomsheet()

        // The map arrives later through onMapReady, so the observers start while mMap is still
        // null.
        setupMap()
        setupObservers()

        initializeCurrentStoreListener()
    }

    private fun setupLocationPermissionButtonSheet() {
        allowLocationAccessButton?.setOnClickListener {
            // The result comes back through locationPermissionStatus, collected in setupObservers,
            // not as a return value here.
            permissionViewModel?.requestLocationPermission()
        }
    }

    private fun setupMap() {
        // The cast throws if the map child fragment is missing from the layout or has another
        // type.
        val mapFragment =
            (childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment)
        mapFragment.getMapAsync(this)
    }

    private fun setupObservers() {
        storesViewModel.stores.onEach {
            handleStoresReceived(it)
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        // A null shopper hides the menu and pins the onboarding sheet open. Otherwise the menu
        // shows, the sheet hides and nearby stores are requested.
        skipViewModel.shopper.onEach { shopper ->
            if (shopper == null) {
                setupSignedOutState()
            } else {
                setupSignedInState()
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        // === [Listener for the location permission status] ===
        permissionViewModel?.locationPermissionStatus?.onEach { status ->
            when (status) {
                // Tracking starts on every GRANTED emission. The sheet is made hideable again
                // because hiding requires it.
                PermissionStatusSkip.GRANTED -> {
                    locationViewModel?.startTrackingLocation()

                    // remove permissions bottom sheet
                    locationBottomSheetBehavior?.isHideable = true
                    locationBottomSheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
                }

                PermissionStatusSkip.DENIED,
                PermissionStatusSkip.DENIED_ALWAYS,
                PermissionStatusSkip.DEFAULT -> {
                    // Denied, permanently denied and default statuses show the sheet collapsed,
                    // which keeps the allow button reachable. Any other status leaves the sheet
                    // unchanged.
                    locationBottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
                }

                else -> {
                    // do nothing
                }
            }
        }?.launchIn(viewLifecycleOwner.lifecycleScope)

        // === [Listener for user location updates] ===
        locationViewModel?.location?.onEach {
            // user location has changed! let's update the map!
            storesViewModel.getNearbyStores()

            // Every update requests nearby stores, but the camera moves only while the blue dot is
            // off. Turning it on below makes later updates fail this check and leave the camera
            // alone. With mMap null, null == false is false, so nothing happens.
            if (mMap?.isMyLocationEnabled == false) {
                val newLoc = LatLng(it.latitude, it.longitude)

                // This uses zoom 12, the same level onMapReady uses for a last known location.
                mMap?.animateCamera(
                    CameraUpdateFactory.newLatLngZoom(
                        newLoc,
                        12f
                    )
                )

                // show "my location" blue button as well
                mMap?.isMyLocationEnabled = true
            }
        }?.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    //endregion

    //region == [Stores Lists Bottom Sheet]

    private fun setupStoresListBottomsheet() {
        // When the sheet is hidden and stores are loaded, the floating list button shows. Any
        // visible state hides the button, and hidden with an empty adapter changes nothing.
        storesListBottomSheetBehavior?.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN && storesListAdapter.stores.isNotEmpty()) {
                    listOfStoresButton?.show()
                    // Setting the listener on each such transition replaces the previous one
                    // rather than stacking another.
                    listOfStoresButton?.setOnClickListener {
                        maybeShowStoresListBottomSheet()
                    }
                } else if (newState != BottomSheetBehavior.STATE_HIDDEN) {
                    listOfStoresButton?.hide()
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }
        })
    }

    private fun setupStoreList() {
        refreshImage?.setOnClickListener {
            // This call passes true, while the location and sign-in paths call getNearbyStores
            // with no argument.
            storesViewModel.getNearbyStores(true)
        }

        storesListRV?.layoutManager = LinearLayoutManager(context)
        storesListRV?.adapter = storesListAdapter
    }

    /**
     * Example: three stores collapse the sheet, fill three rows and place three markers. An empty
     * list hides the sheet, empties the rows and clears every marker.
     */
    private fun handleStoresReceived(stores: List<SkipStore>) {
        // show / hide bottom sheet based on whether we have stores or not
        if (stores.isEmpty()) {
            storesListBottomSheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
        } else {
            storesListBottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
        }

        updateStoresList(stores)
        addStoreMarkersToMap(stores)
    }

    //endregion

    //region == [Onboarding Bottom Sheet / login state]

    private fun setupOnboardingBottomSheet() {
    }

    /**
     * This runs on each non-null shopper emission, so nearby stores may be requested several times
     * for the same user.
     */
    private fun setupSignedInState() {
        showMenu()

        onboardingBottomSheetBehavior?.isHideable = true
        onboardingBottomSheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN

        storesViewModel.getNearbyStores()

        loginButton?.setOnClickListener {

        }

        createAccountButton?.setOnClickListener {

        }
    }

    private fun initializeCurrentStoreListener() {
        storesViewModel.selectedStore.onEach { store ->
            if (store != null) {
                // navigateSafe receives the generated direction carrying the selected store, and
                // the list sheet is then hidden.
                navigateSafe(StoresMapFragmentSkipDirections.showSelectedStoreDetails(store))
                hideStoreListBottomSheet()
            } else {
                maybeShowStoresListBottomSheet()
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    private fun hideStoreListBottomSheet() {
        storesListBottomSheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
    }

    private fun maybeShowStoresListBottomSheet( ) {
        // Net effect: an empty list leaves the sheet as it is (hidden), a non-empty list leaves it
        // collapsed.
        if (storesListAdapter.stores.isNotEmpty()) {
            storesListBottomSheetBehavior?.state = BottomSheetBehavior.STATE_HALF_EXPANDED
            storesListBottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
        }
    }

    private fun setupSignedOutState() {
        hideMenu()

        // A sheet that isn't hideable can't be swiped away. setupSignedInState makes it hideable
        // again before hiding it.
        onboardingBottomSheetBehavior?.isHideable = false
        onboardingBottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
    }

    //endregion

    //region == [Menu Helpers]

    private fun showMenu() {
        menuButtonImage?.show()
        menuButtonInvisible?.show()

        // The drawer belongs to the base activity referenced from SkipUISDK, and a null reference
        // makes the tap do nothing.
        menuButtonInvisible?.setOnClickListener {
            SkipUISDK.skipSDKBaseActivity?.openDrawer()
        }
    }

    private fun hideMenu() {
        menuButtonImage?.hide()
        menuButtonInvisible?.hide()
    }


    //endregion

    //region == [Get & update stores list]

    private fun updateStoresList(stores: List<SkipStore>) {
        // The whole list is replaced and every row rebound, with no diffing.
        storesListAdapter.stores = stores
        storesListAdapter.notifyDataSetChanged()
    }

    //endregion

    //region == [Map Stuff]
    @SuppressLint("MissingPermission") // we check for permissions and request them. android studio just doesn't know.
    override fun onMapReady(googleMap: GoogleMap) {
        // Keeping the map in mMap lets the flow observers and the camera callback reach it later.
        mMap = googleMap

        maybeUseDarkModeMap(googleMap)

        // From here on every settled camera move is reported, including the one that ends the
        // initial animation below.
        googleMap.setOnCameraIdleListener(this)

        // The built-in my-location button stays off. The blue location dot is switched on later by
        // the location observer.
        googleMap.uiSettings?.isMyLocationButtonEnabled = false
        googleMap.uiSettings.isZoomControlsEnabled = false

        // With a last known location the camera zooms to 12 on that point. Without one it goes to
        // the fixed fallback at zoom 4, a far wider view.
        val lastKnownLocation = locationViewModel?.getLastKnownLocation()
        if (lastKnownLocation != null) {
            // move to the last known user location if we have one
            val userLoc = LatLng(lastKnownLocation.latitude, lastKnownLocation.longitude)
            mMap?.animateCamera(CameraUpdateFactory.newLatLngZoom(userLoc, 12f))
        } else {
            // middle of US -> just something we need if location is turned off
            val userLoc = LatLng(39.8283, -98.5795)
            mMap?.animateCamera(CameraUpdateFactory.newLatLngZoom(userLoc, 4f))
        }
    }

    private fun maybeUseDarkModeMap(map: GoogleMap) {
        // Masking keeps only the night bits. Only NIGHT_YES applies the dark style, while
        // NIGHT_NO, undefined or a null context match no branch and keep the default style.
        when (context?.resources?.configuration?.uiMode?.and(Configuration.UI_MODE_NIGHT_MASK)) {
            Configuration.UI_MODE_NIGHT_YES -> {
                try {
                    // setMapStyle returns false when the style is rejected, and a missing raw
                    // resource throws instead. Both cases are logged, and the map keeps its
                    // current style.
                    val success = map.setMapStyle(
                        MapStyleOptions.loadRawResourceStyle(
                            context, R.raw.dark_mode_map_style_json
                        )
                    )

                    if (!success) {
                        Log.e("Map Error", "Style parsing failed.")
                    }
                } catch (e: Resources.NotFoundException) {
                    Log.e("Map Error", "Can't find style. Error: ", e)
                }
            }
        }
    }

    private fun addStoreMarkersToMap(stores: List<SkipStore>) {
        // The markers of the previous list go first, so the map shows only the stores just received.
        mMap?.clear()
        stores.forEach { store ->
            val storeLocation = LatLng(store.latitude?.toDouble() ?: 0.0, store.longitude?.toDouble() ?: 0.0)
            mMap?.addMarker(MarkerOptions().position(storeLocation).title(store.city))
        }
    }

    //endregion

    //region == Store List Listener implementation

    override fun storeSelected(store: SkipStore) {
        // The view model records the selection, and the selectedStore observer then does the
        // navigation.
        storesViewModel.selectStore(store)
    }

    //endregion

    //region == GoogleMap.OnCameraIdleListener implementation
    override fun onCameraIdle() {
        // If the map or its camera position is unavailable, each coordinate falls back to 0.0.
        storesViewModel.userMovedMap(LatLngSkip(mMap?.cameraPosition?.target?.latitude ?: 0.0, mMap?.cameraPosition?.target?.longitude ?: 0.0))
    }
    //endregion

}
