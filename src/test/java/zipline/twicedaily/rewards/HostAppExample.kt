/*
 * Launches the SDK through its host-facing entry with fixed shopper details in a Robolectric test,
 * waits until navigation reaches a destination, checks that the store, trip type and loyalty id
 * reached SkipSDKSettings.config, then reports that screen.
 */
package zipline.twicedaily.rewards

import com.evvalor.skipsdk_ui.SkipRobolectricTest
import com.evvalor.skipshopper.SkipSDK.SkipSDKSettings
import model.SkipSDKLaunchType
import model.SkipSDKLoyaltyInfo
import model.SkipSDKShoppingTripType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test

/**
 * The start: does the host app's part. With the backend stand-in running, it calls
 * startSkipExperienceWithShopperDetails as a retailer's app does, opens the activity that call
 * started, and shows the screen reached: its visible texts on stdout and a PNG in target/.
 */
class HostAppExample : SkipRobolectricTest() {

  @Test
  fun hostAppOpensSkip() {
    startSkipExperienceWithShopperDetails(
      app, callbacks, "Jane", "Doe", "+15555550100", EMAIL, 1, 1, "M-1001", "FreshCo Rewards",
      "Skip", "Shop with Skip", "Scan, pay and go", "scanAndGO"
    )
    val activity = startedActivity().get()
    waitUntil("the first screen") { activity.getNavController().currentDestination != null }

    // Each cast throws, which fails the test, if the config holds another launch type or loyalty
    // kind; "scanAndGO" passed above must arrive as scan_and_go.
    val launch = SkipSDKSettings.config.launchType as SkipSDKLaunchType.store
    assertEquals(1, launch.storeId)
    assertEquals(SkipSDKShoppingTripType.scan_and_go, launch.shoppingTripType)
    assertEquals("M-1001", (SkipSDKSettings.config.loyalty as SkipSDKLoyaltyInfo.memberId).id)
    val screen = activity.getNavController().currentDestination
    assertNotNull(screen)

    val root = activity.window.decorView
    // A destination without a label is named by its resource entry name; assertNotNull above has
    // ruled out null.
    println("== Skip screen: ${screen?.label ?: activity.resources.getResourceEntryName(screen!!.id)}")
    visibleTexts(root).forEach { println("  $it") }
    println("== picture: ${screenshot(root, "start-screen").absolutePath}")
  }
}
