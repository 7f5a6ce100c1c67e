/*
 * Covers the menu and the screens it opens, each launched through the activity against the backend
 * with a signed-in shopper, and the case where a shopper stored in Realm is signed in by
 * launchSkip. launchSignedIn sets a known state first: signed out, then signed in, terms accepted,
 * location permitted and placed at store 1. It then launches and waits for the cached stores.
 * Screens are reached by clicking menu entries or by navigating the NavController directly. Each
 * interaction is followed by draining the main looper, and anything that goes over the network is
 * polled with waitUntil. Assertions read visible texts, MenuRowAdapter rows, nav destinations, the
 * host call log, and the backend's request log and outbox.
 */
package com.evvalor.skipsdk_ui.menu

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.evvalor.skipsdk.Model.SkipUser
import com.evvalor.skipsdk_ui.R
import com.evvalor.skipsdk_ui.SkipRobolectricTest
import com.evvalor.skipsdk_ui.SkipSDKActivity
import com.evvalor.skipsdk_ui.SkipUISDK
import com.evvalor.skipsdk_ui.menu.custom.MenuRowAdapter
import com.evvalor.skipshopper.SkipSDK.SkipSDK
import com.evvalor.skipshopper.SkipSDK.helpers.SkipSDKPaymentMethod
import com.evvalor.skipshopper.SkipSDK.helpers.encodeBase64
import com.evvalor.skipshopper.SkipSDK.location.LatLngSkip
import com.evvalor.skipshopper.SkipSDK.viewmodel.settings.SettingsViewModel
import com.github.dhaval2404.imagepicker.ImagePicker
import io.realm.Realm
import io.realm.RealmConfiguration
import kotlinx.coroutines.runBlocking
import model.ShopperFinishSignupPasswordRequestBody
import model.SkipSDKLaunchType
import model.SkipSDKPaymentType
import model.SkipSDKShoppingTripType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/**
 * The menu and its screens (profile, lists, payments, receipts, FAQs and rewards), and the Realm
 * user signed in again at launch.
 */
class MenuScreensTest : SkipRobolectricTest() {
  /**
   * Set by launchSignedIn; every test except the Realm one calls it first, since a lateinit
   * property throws if read before it is set.
   */
  private lateinit var activity: SkipSDKActivity
  private lateinit var nav: NavController

  /**
   * Runs the main looper's pending work once, without waiting for background threads.
   */
  private fun idle() = shadowOf(Looper.getMainLooper()).idle()

  /** Signed in with the terms accepted, launched (on the stores map) in store 1, stores loaded. */
  private fun launchSignedIn(wallets: List<SkipSDKPaymentMethod> = listOf(), launchType: SkipSDKLaunchType = SkipSDKLaunchType.allSkip) {
    // Signing out first keeps a shopper from an earlier test from leaking in, before the seeded
    // shopper signs in.
    SkipSDK.logoutOfSkip()
    signIn()
    SettingsViewModel().acceptTermsAndConditions()
    // Both location permissions and a fixed location at store 1 let the map load the nearby
    // stores.
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    SkipSDK.lastKnownLocation.value = LatLngSkip(44.9778, -93.265)
    SkipUISDK.launchSkip(app, config(launchType, wallets = wallets))
    activity = startedActivity().get()
    nav = activity.getNavController()
    // Tests start only after the retailers are in the cached stores response.
    waitUntil("stores") { SkipSDK.getCachedStoresResponse().retailers.isNotEmpty() }
  }

  /**
   * The last child fragment of the nav host is taken as the screen just navigated to.
   */
  private fun screen(): View =
    (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
      .childFragmentManager.fragments.last().requireView()

  private fun open(destination: Int) {
    nav.navigate(destination)
    idle()
  }

  /**
   * Clicks a view by id within the given root (the current screen by default), then lets the main
   * looper run the result.
   */
  private fun click(id: Int, view: View = screen()) {
    view.findViewById<View>(id)!!.performClick()
    idle()
  }

  /**
   * The rows held by the MenuRowAdapter, so tests can read titles and call row callbacks without
   * rendering the rows.
   */
  private fun rows(id: Int) = (screen().findViewById<RecyclerView>(id)!!.adapter as MenuRowAdapter).rows

  @Test
  fun menuShowsTheShopperAndOpensEachScreen() {
    launchSignedIn()
    // The menu is found in the activity's own views, not in the current screen.
    val menu = activity.findViewById<View>(R.id.menu_fragment_skip)!!
    waitUntil("name") { menu.findViewById<TextView>(R.id.shopperNameText)!!.text == "Jane Doe" }
    // mapOf keeps insertion order, so the entries are clicked in the order written, and each click
    // must leave the NavController on its screen.
    mapOf(
      R.id.paymentMethodsTitleText to R.id.paymentsFragmentSkip, R.id.listsTitleText to R.id.listsBaseFragment,
      R.id.rewardsTitleText to R.id.rewardsBaseFragment, R.id.orderHistoryTitleText to R.id.receiptsListFragment,
      R.id.faqTitleText to R.id.faqsBaseFragment, R.id.profileButton to R.id.profileFragment
    ).forEach { (entry, destination) ->
      click(entry, menu)
      assertEquals(destination, nav.currentDestination?.id)
    }
  }

  @Test
  fun profileSavesNameAndPhotoShowsRefusalAndSignsOut() {
    launchSignedIn()
    open(R.id.profileFragment)
    click(R.id.headerEditText)
    // Set before the click, so the change-photo button receives an OK result carrying a file URI.
    ImagePicker.nextResult = Pair(Activity.RESULT_OK, Intent().setData(Uri.parse("file:///avatar.png")))
    click(R.id.changePhotoButton)
    screen().findViewById<TextView>(R.id.firstNameTextField)!!.text = "Janet"
    click(R.id.headerSaveText)
    waitUntil("saved") { screen().findViewById<TextView>(R.id.firstNameText)!!.text == "Janet" }
    // Only the path prefix of the avatar URL is checked, so any name after avatar- passes.
    assertTrue(SkipSDK.getShopper()!!.avatarUrl!!.contains("/images/avatar-"))

    click(R.id.headerEditText)
    // An empty first name is refused: saving leads to the error alert, which is popped before the
    // test goes on.
    screen().findViewById<TextView>(R.id.firstNameTextField)!!.text = ""
    click(R.id.headerSaveText)
    waitUntil("refusal") { nav.currentDestination?.id == R.id.errorAlertSkip }
    nav.popBackStack()
    idle()

    // Sign-out asks for confirmation; afterwards the shopper is gone, the activity finishes, and
    // the host gets skipWillClose with shopperCheckedOut false.
    click(R.id.signOutText)
    click(R.id.signOutButton)
    assertEquals(null, SkipSDK.getShopper())
    assertTrue(activity.isFinishing)
    assertTrue("skipWillClose false" in hostCalls)
  }

  @Test
  fun favoriteGetsAnItemFromAPastCartAndShoppingListsOpen() {
    // A Scan & Go trip in store 1, which has no kitchen hours: the favorite shows all it holds.
    launchSignedIn(launchType = SkipSDKLaunchType.store(1, 1, SkipSDKShoppingTripType.scan_and_go))
    // Waits for both the shopping screen and store 1's PLU list, so the trip has loaded before the
    // lists are opened.
    waitUntil("trip") { nav.currentDestination?.id == R.id.shoppingTripMainFragment && SkipSDK.database.getPLUListForStore(1) != null }
    open(R.id.listsBaseFragment)
    click(R.id.storeFavoritesText)
    // The retailer label is checked in its displayName form, lowercased and then capitalized word
    // by word, next to the favorite's item count.
    waitUntil("retailers") { visibleTexts(screen()).containsAll(listOf("Freshco", "2 items")) }
    screen().findViewById<RecyclerView>(R.id.favoritesListRV)!!.getChildAt(0)!!.performClick()
    idle()
    waitUntil("past items") { rows(R.id.favoriteItemsRV).any { it.title == "Cola 12 Pack" } }
    // The first rows are a header, the two saved items, and then the past-purchases header, with
    // the past items below it.
    assertEquals(listOf("Items", "Whole Milk 1 gal", "Bananas", "Add from past purchases"),
      rows(R.id.favoriteItemsRV).map { it.title }.take(4))
    // Runs the row's action through the adapter's row model; once added, the item takes index 3,
    // after the header and the two existing items.
    rows(R.id.favoriteItemsRV).first { it.title == "Cola 12 Pack" }.onAction!!()
    waitUntil("added") { rows(R.id.favoriteItemsRV)[3].title == "Cola 12 Pack" }
    // Saving returns to the favorites list, which now counts 3 items.
    click(R.id.headerSaveText)
    waitUntil("saved") { nav.currentDestination?.id == R.id.allFavoritesListFragment && "3 items" in visibleTexts(screen()) }

    open(R.id.shoppingListsFragment)
    waitUntil("lists") { rows(R.id.shoppingListsRV).isNotEmpty() }
    // Opens the first shopping list through its row callback; its visible texts are then exactly
    // the list name, two items and Done.
    rows(R.id.shoppingListsRV).first().onClick!!()
    idle()
    assertEquals(listOf("Weekend", "Bread", "Batteries", "Done"), visibleTexts(screen()))
  }

  @Test
  fun paymentsListTheCardAndTheHostMethodWithThePreferredMarked() {
    // A host-supplied method is passed in the config; it is listed first and marked Preferred,
    // ahead of the stored card and the retailer's wallet.
    launchSignedIn(listOf(SkipSDKPaymentMethod(null, "Host wallet", SkipSDKPaymentType.other, "4242")))
    open(R.id.paymentsFragmentSkip)
    waitUntil("methods") { "FreshCo Pay" in visibleTexts(screen()) }
    assertEquals(listOf("Payment methods", "Host wallet", "4242", "Preferred", "Jane's Visa", "1111", "FreshCo Pay", "Add a new card"),
      visibleTexts(screen()))
    // Child 3 is the add-card row, after the host method, the card and the retailer wallet;
    // clicking it is reported to the host.
    screen().findViewById<RecyclerView>(R.id.paymentMethodsRV)!!.getChildAt(3)!!.performClick()
    assertTrue("addNewPaymentMethodCalledFromSkipExperience" in hostCalls)

    // The card removed elsewhere: on the next visit the rows below it move up into its place.
    backend.removePaymentMethods(EMAIL)
    nav.popBackStack()
    open(R.id.paymentsFragmentSkip)
    val list = screen().findViewById<RecyclerView>(R.id.paymentMethodsRV)!!
    // Checking childCount as well as itemCount makes sure the stale card row is gone from the view
    // and not just from the adapter.
    waitUntil("card gone") { list.adapter!!.itemCount == 3 && list.childCount == 3 }
    assertEquals(listOf("Payment methods", "Host wallet", "4242", "FreshCo Pay", "Add a new card"), visibleTexts(screen()))
  }

  @Test
  fun receiptsListTheTenderedCartsAndEmailOne() {
    launchSignedIn()
    // Counts GET shopper/carts requests in the backend's log, to show that paging stops after a
    // page shorter than a full one.
    val cartRequests = { backend.requests.count { it == "GET shopper/carts" } }
    val before = cartRequests()
    open(R.id.receiptsListFragment)
    waitUntil("receipts") { screen().findViewById<RecyclerView>(R.id.receiptsRV)!!.adapter!!.itemCount == 2 }
    // Waits half a second and drains again, so any extra page request would already have been made
    // before counting.
    Thread.sleep(500)
    idle()
    // the short page is the last one asked for
    assertEquals(before + 1, cartRequests())
    idle()
    // Each receipt shows its date, total and an Email action, newest first.
    assertEquals(listOf("Receipts", "5/11/24 6:05 PM", "$9.93", "Email", "5/04/24 4:20 PM", "$13.28", "Email"),
      visibleTexts(screen()))
    val emailed = backend.outbox.size
    // findViewById returns the first Email button, on the newest receipt; the backend's outbox
    // gains one message addressed to the shopper.
    click(R.id.rowActionButton)
    waitUntil("email") { backend.outbox.size == emailed + 1 && backend.outbox.last().first == EMAIL }

    // Opening the second receipt shows its line items, including a quantity-times-price line.
    screen().findViewById<RecyclerView>(R.id.receiptsRV)!!.getChildAt(1)!!.performClick()
    idle()
    assertTrue("2 x $3.49" in visibleTexts(screen()))
  }

  @Test
  fun faqsListAndALoyaltyCardIsAddedOnRewards() {
    launchSignedIn()
    open(R.id.faqsBaseFragment)
    // The question text is polled for until the FAQ list has loaded.
    waitUntil("faqs") { "How do I pay?" in visibleTexts(screen()) }

    open(R.id.rewardsBaseFragment)
    // The programs are listed in a fixed order; the first one's action opens the form for adding a
    // card.
    waitUntil("programs") { rows(R.id.loyaltyCardsRV).map { it.title } == listOf("FreshCo Rewards", "QuickStop Club") }
    rows(R.id.loyaltyCardsRV).first().onAction!!()
    idle()
    // Entering a member id and saving returns to rewards, where the first program shows the id as
    // its detail and offers Remove.
    screen().findViewById<TextView>(R.id.memberIdTextField)!!.text = "M-123"
    click(R.id.saveLoyaltyCardButton)
    waitUntil("card") { nav.currentDestination?.id == R.id.rewardsBaseFragment && rows(R.id.loyaltyCardsRV).first().detail == "M-123" }
    assertEquals("Remove", rows(R.id.loyaltyCardsRV).first().action)
  }

  @Test
  fun realmUserIsSignedInAgainAtLaunch() {
    // Starts signed out, writes a SkipUser into the Realm file, then checks that launchSkip signs
    // that user in and keeps the Base64 email:password as the refresh token.
    SkipSDK.logoutOfSkip()
    // Realm has to be initialised with a context before getInstance.
    Realm.init(app)
    val realm = Realm.getInstance(RealmConfiguration.Builder().name("library.evvalor.realm").schemaVersion(3).build())
    realm.copyToRealm(SkipUser("1", EMAIL, "PASSWORD", "$EMAIL:$PASSWORD".encodeBase64()))
    SkipUISDK.launchSkip(app, config())
    assertEquals(EMAIL, SkipSDK.getShopper()?.email)
    assertEquals("$EMAIL:$PASSWORD".encodeBase64(), SkipSDK.database.getSkipAuthentication()?.refreshToken)
    // Moved over: once signed out, the next launch stays signed out.
    SkipSDK.logoutOfSkip()
    SkipUISDK.launchSkip(app, config())
    assertEquals(null, SkipSDK.getShopper())

    // A password with colons in it.
    runBlocking {
      // Creates a shopper whose password contains colons; the launch succeeds only if the first
      // colon alone separates email from password.
      val pending = SkipSDK.api.createPendingShopper("colon@example.com", "Col", "On", null).pendingShopper
      SkipSDK.api.finishPendingShopper(ShopperFinishSignupPasswordRequestBody("pass:word:1", pendingShopperId = pending.id))
    }
    realm.copyToRealm(SkipUser("2", "colon@example.com", "password", "colon@example.com:pass:word:1".encodeBase64()))
    SkipUISDK.launchSkip(app, config())
    assertEquals("colon@example.com", SkipSDK.getShopper()?.email)

    // Refused (the password changed since), or no sign-in type: the launch goes on signed out.
    for (user in listOf(SkipUser("3", EMAIL, "password", "$EMAIL:old-pass-1".encodeBase64()), SkipUser("4", EMAIL, null, ""))) {
      // Each case starts signed out, adds its user, launches, checks that the launch stayed signed
      // out, then deletes every SkipUser so the next case starts from an empty table.
      SkipSDK.logoutOfSkip()
      realm.copyToRealm(user)
      SkipUISDK.launchSkip(app, config())
      assertEquals(null, SkipSDK.getShopper())
      realm.executeTransaction { it.delete(SkipUser::class.java) }
    }
  }
}
