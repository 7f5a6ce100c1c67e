/*
 * Checks SDK calls against the backend and the local database. The calls cover stores from cache
 * and network, store and retailer lookups, token refresh, logout, error bodies, cart versioning,
 * PLU lookups, preferred payment methods and Base64 helpers. Resource calls return flows that emit
 * loading states before the outcome, and settled keeps the outcome. Several tests write to
 * SkipSDK.database directly and read back through SkipSDK to see which rule decided the result.
 */
package com.evvalor.skipshopper.SkipSDK

import com.evvalor.skipsdk_ui.SkipRobolectricTest
import zipline.twicedaily.rewards.logoutSkip
import com.evvalor.skipshopper.SkipSDK.SDKFunctions.getRetailer
import com.evvalor.skipshopper.SkipSDK.SDKFunctions.getStore
import com.evvalor.skipshopper.SkipSDK.SDKFunctions.getStoreAndRetailerFromStoreId
import com.evvalor.skipshopper.SkipSDK.SDKFunctions.getStoresForRetailer
import com.evvalor.skipshopper.SkipSDK.helpers.decodeBase64
import com.evvalor.skipshopper.SkipSDK.helpers.decodeBase64ToByteArray
import com.evvalor.skipshopper.SkipSDK.helpers.encodeBase64
import com.evvalor.skipshopper.SkipSDK.helpers.encodeBase64ToString
import com.evvalor.skipshopper.SkipSDK.helpers.network.ResourceSkip
import com.evvalor.skipshopper.SkipSDK.helpers.network.ResourceStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.last
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import model.PLUObjectSkip
import model.ResponseErrorWithCode
import model.SkipCart
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import kotlin.time.Duration.Companion.seconds

/** The SDK's own calls against the backend stand-in, and the rules they rest on. */
class SkipSDKTest : SkipRobolectricTest() {

  /** The state after loading: loading, loading with the cache, then the outcome. */
  private fun <T> settled(resource: suspend () -> Flow<ResourceSkip<T>>) = runBlocking { resource().take(3).toList().last() }

  @Test
  fun nearbyStoresComeFromTheCacheThenTheNetworkAndAreSaved() = runBlocking {
    // With no cache the first call emits twice, an empty list and then the 4 stores from the
    // network, which are cached along with their 2 retailers.
    val first = SkipSDK.getNearbyStores(forceReload = false).toList()
    assertEquals(listOf(0, 4), first.map { it.stores.size })
    assertEquals(4, SkipSDK.getCachedStoresResponse().stores.size)
    assertEquals(2, SkipSDK.getCachedStoresResponse().retailers.size)
    // with a cache and no forced reload, the cache alone answers
    assertEquals(listOf(4), SkipSDK.getNearbyStores(forceReload = false).toList().map { it.stores.size })

    // settled takes at most three emissions and keeps the last, the outcome after the two loading
    // states.
    val stores = settled { SkipSDK.getStores(retailers = arrayListOf(2)) }
    assertEquals(ResourceStatus.SUCCESS, stores.status)
    assertEquals(4, stores.data!!.stores.size)
    // the filters reach the nearby request
    assertEquals(listOf(3, 4), SkipSDK.getNearbyStores(true, retailers = arrayListOf(2)).toList().last().stores.map { it.id }.sorted())
    assertEquals(listOf(3), SkipSDK.getNearbyStores(true, stores = arrayListOf(3)).toList().last().stores.map { it.id })

    // offline, the error comes with the cached stores
    val base = System.getProperty("skip.baseUrl")
    // Points the SDK at a local port that refuses connections so the network fetch fails; finally
    // restores the base URL even if the call throws.
    System.setProperty("skip.baseUrl", "http://127.0.0.1:9")
    val offline = try { settled { SkipSDK.getStores(retailers = arrayListOf(2)) } } finally { System.setProperty("skip.baseUrl", base) }
    // The error still carries the 4 stores cached by the earlier calls.
    assertEquals(ResourceStatus.ERROR to 4, offline.status to offline.data?.stores?.size)
  }

  @Test
  fun storeCallsGiveTheStoreItsRetailerAndTheStoresOfARetailer() {
    assertEquals("FreshCo Downtown", settled { SkipSDK.getStore(1) }.data!!.name)
    assertEquals("QuickStop", settled { SkipSDK.getRetailer(2) }.data!!.retailer)
    val storeAndRetailer = settled { SkipSDK.getStoreAndRetailerFromStoreId(storeId = 3) }.data!!
    // Store 3 comes back paired with retailer 2.
    assertEquals(3 to 2, storeAndRetailer.store.id to storeAndRetailer.retailer.id)
    assertEquals(listOf(3, 4), settled { SkipSDK.getStoresForRetailer(2) }.data!!.map { it.id }.sorted())

    // the query strings: by store id alone, and nearby with and without a retailer
    assertEquals(listOf(3), runBlocking { SkipSDK.api.getStores(listOf(), listOf(3)) }.stores.map { it.id })
    // Calls the API directly, bypassing the cache, so each query reaches the backend; with
    // retailer 2 only store 3 comes back.
    val nearby = runBlocking { SkipSDK.api.getNearbyStores(44.98f, 10, -93.27f, 0, 3000, listOf(2)) }.stores
    assertEquals(listOf(3), nearby.map { it.id })
    // Without a retailer filter stores 3 and 1 come back, compared in the order returned.
    assertEquals(listOf(3, 1), runBlocking { SkipSDK.api.getNearbyStores(44.98f, 10, -93.27f, 0, 3000, listOf()) }.stores.map { it.id })
  }

  @Test
  fun anExpiredTokenIsRefreshedBeforeTheRequest() {
    // Starts from an expired stored token; the request succeeds and the stored token is no longer
    // "stale", so a fresh one was fetched and saved.
    signIn(expiredToken = true)
    val code = runBlocking { SkipSDK.getShopperReferralCodeSync() }
    assertTrue(code.referralCode.isNotBlank())
    assertNotEquals("stale", SkipSDK.database.getSkipAuthentication()!!.token)
    assertEquals(EMAIL, SkipSDK.getShopper()!!.email)
  }

  @Test
  fun logoutBeforeAnyLaunchEmptiesTheLocalStore() {
    signIn()
    runBlocking { SkipSDK.getNearbyStores(forceReload = true).toList() }
    // Called with no launch having happened; it must still clear the shopper, the cached stores
    // and the authentication.
    logoutSkip()
    assertNull(SkipSDK.getShopper())
    assertTrue(SkipSDK.getCachedStoresResponse().stores.isEmpty())
    assertNull(SkipSDK.authentication.value)
  }

  @Test
  fun clientErrorsCarryTheBackendErrorBody() {
    signIn()
    // The backend now rejects the stored token, so the request fails with 401 and the result keeps
    // the parsed error body and its code.
    backend.expireTokens()
    val unauthorized = runBlocking {
      // A network-only resource wraps the raw API call; its last emission is the error result.
      object : com.evvalor.skipshopper.SkipSDK.helpers.network.NetworkOnlyResource<Any>() {
        override suspend fun fetchFromNetwork(): Any = SkipSDK.api.getShopperReferralCode()
      }.asFlow().last()
    }
    assertEquals(401, unauthorized.statusCode)
    assertEquals("token_expired", (unauthorized.errorResponse as ResponseErrorWithCode).errorCode)
  }

  @Test
  fun aStoredCartIsOnlyReplacedByANewerVersion() {
    val cart = runBlocking { signIn(); SkipSDK.api.startScanNGoCart(1) }
    SkipSDK.database.upsertShoppingTripData(cart)
    val current = cart.cart.copy(version = 3)
    // Stores version 3 as the current cart.
    SkipSDK.database.updateShoppingTripCart(current)
    // An older version 2 is ignored: the stored cart stays at 3 with its subtotal unchanged.
    SkipSDK.database.updateShoppingTripCart(current.copy(version = 2, subtotal = "9.99"))
    assertEquals(3, SkipSDK.getCurrentCart().version)
    // Version 4 with updatedAt 60 seconds later replaces it, so the new subtotal shows.
    SkipSDK.database.updateShoppingTripCart(current.copy(version = 4, subtotal = "9.99", updatedAt = later(current)))
    assertEquals("9.99", SkipSDK.getCurrentCart().subtotal)
  }

  /**
   * Adds 60 seconds to the cart's update instant and formats it back as text.
   */
  private fun later(cart: SkipCart) = (cart.updatedAtInstant + 60.seconds).toString()

  @Test
  fun aPluItemIsFoundByItsCodeOrElseByItsUpc() {
    val items = runBlocking { signIn(); SkipSDK.api.getPLUListForStore(3) }.pluList
    SkipSDK.database.upsertPLUListForStore(3, items)
    // "0006-1" matches an entry by item code, with modifier 1; "0006-7" matches none and falls
    // back to the entry with UPC "0006"; an unknown code gives null.
    val large: PLUObjectSkip = SkipSDK.database.getPLUItemForItemCode(3, "0006-1")!!
    assertEquals(1, large.modifier)
    assertEquals("0006", SkipSDK.database.getPLUItemForItemCode(3, "0006-7")!!.upc)
    assertNull(SkipSDK.database.getPLUItemForItemCode(3, "9999-0"))
  }

  @Test
  fun onlyOnePaymentMethodStaysPreferred() {
    val methods = runBlocking { signIn(); SkipSDK.api.getPaymentMethods() }.paymentMethods
    SkipSDK.database.createPaymentMethods(methods)
    val card = methods.first()
    // Adds a second method, id 77, not preferred; marking it preferred must leave it the only
    // preferred one, clearing any other flag.
    SkipSDK.database.createPaymentMethods(listOf(card.copy(id = 77, preferred = false)))
    SkipSDK.database.updatePaymentMethod(card.copy(id = 77, preferred = true))
    assertEquals(listOf(77), SkipSDK.database.getAllPreferredPaymentMethods().map { it.id })
  }

  @Test
  fun base64RoundTrips() {
    assertEquals("jane@example.com:skip-pass-1", "jane@example.com:skip-pass-1".encodeBase64().decodeBase64())
    // Two bytes encode to four characters ending in one padding sign.
    assertEquals("YWI=", "ab".encodeBase64())
    // All 256 byte values, -128 through 127, must survive the byte round trip.
    val bytes = ByteArray(256) { it.toByte() }
    assertArrayEquals(bytes, bytes.encodeBase64ToString().decodeBase64ToByteArray())
  }
}
