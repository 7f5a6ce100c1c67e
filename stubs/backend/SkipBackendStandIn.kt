// Stand-in for the Skip backend (an outside service): an in-memory HTTP server on 127.0.0.1 serving the SDK's endpoints, seeded from stubs/backend-data.json.
package stubs.backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import java.io.File
import java.math.BigDecimal
import java.math.RoundingMode
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.Base64
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.PI
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

class ApiError(val status: Int, message: String, val code: String) : Exception(message)

private fun Any?.toJson(): JsonElement = when (this) {
  null -> JsonNull
  is JsonElement -> this
  is String -> JsonPrimitive(this)
  is Number -> JsonPrimitive(this)
  is Boolean -> JsonPrimitive(this)
  is Map<*, *> -> JsonObject(entries.associate { it.key.toString() to it.value.toJson() })
  is Iterable<*> -> JsonArray(map { it.toJson() })
  else -> JsonPrimitive(toString())
}

private fun obj(vararg p: Pair<String, Any?>) = JsonObject(p.associate { it.first to it.second.toJson() })
private fun JsonObject.with(vararg p: Pair<String, Any?>) = JsonObject(this + p.associate { it.first to it.second.toJson() })
private val JsonElement?.asString get() = (this as? JsonPrimitive)?.takeUnless { it is JsonNull }?.content
private val JsonElement?.asInt get() = asString?.toDoubleOrNull()?.toInt()
private val JsonElement?.asDouble get() = asString?.toDoubleOrNull()
private val JsonElement?.asBoolean get() = asString?.toBooleanStrictOrNull()
private val JsonElement?.asArray get() = this as? JsonArray ?: JsonArray(emptyList())
private val JsonElement?.asObject get() = this as? JsonObject ?: JsonObject(emptyMap())
private val ZERO = BigDecimal.ZERO
private fun money(v: BigDecimal) = v.setScale(2, RoundingMode.HALF_UP).toPlainString()
private fun now() = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString()
private fun fail(status: Int, code: String, message: String): Nothing = throw ApiError(status, message, code)
private fun msg(text: String) = obj("message" to text)
private fun code(p: JsonObject) = "${p["upc"].asString}-${p["modifier"].asInt ?: 0}"
private fun itemType(p: JsonObject) = p["item_type"].asString ?: if (p["weighable"].asBoolean == true) "weighted" else "unit"
private fun weighable(p: JsonObject) = p["weighable"].asBoolean == true

private class Shopper(var m: JsonObject, var password: String?, val anonymous: Boolean = false) {
  val id get() = m["customer_id"].asString!!
  val links = mutableSetOf<String>()
  val payments = mutableListOf<JsonObject>()
  val ziplines = mutableListOf<JsonObject>()
  val cards = mutableListOf<JsonObject>()
  val quickies = mutableListOf<JsonObject>()
  val lists = mutableListOf<JsonObject>()
  fun set(vararg p: Pair<String, Any?>) { m = m.with(*p) }
  fun addMethod(method: String) {
    if (m["signin_methods"].asArray.none { it.asString == method }) set("signin_methods" to m["signin_methods"].asArray + JsonPrimitive(method))
  }
}

private class Line(val p: JsonObject, val q: Double)

private class Cart(val id: Int, val shopper: Shopper, val store: JsonObject, var oa: JsonObject?) {
  var status = "active"
  val lines = linkedMapOf<String, Line>()
  val activated = mutableSetOf<String>()
  val actions = mutableListOf<JsonObject>()
  var wallet = false
  var applied: BigDecimal? = null
  var version = 1
  var updated = now()
  var tendered: String? = null
  var card: JsonObject? = null
  fun touch() { version++; updated = now() }
}

private class Pending(val m: JsonObject)

private class Req(val body: JsonObject, val q: JsonObject, val auth: Shopper?, val token: String?) {
  val me get() = auth ?: fail(401, "unauthorized", "Sign in required")
  fun str(vararg k: String) = k.firstNotNullOfOrNull { body[it].asString ?: q[it].asString }
  fun int(vararg k: String) = k.firstNotNullOfOrNull { body[it].asInt ?: q[it].asInt }
  fun ints(k: String) = (body[k] ?: q[k]).asArray.mapNotNull { it.asInt }
  fun need(vararg k: String) = str(*k)?.takeIf { it.isNotBlank() } ?: fail(400, "missing_parameter", "${k[0]} is required")
}

/** The Skip backend stand-in. [start] returns its base URL, the SDK's base endpoint (requests go to BASE/v1/...). */
class SkipBackendStandIn {
  private val data = Json.parseToJsonElement(File("stubs/backend-data.json").readText()).asObject
  private var server: HttpServer? = null
  /** The shopper's websocket, on the same address. */
  val socket = ShopperSocketStandIn { t -> synchronized(this) { sessions[t]?.takeIf { it.second > Instant.now() }?.first?.id } }
  private var base = ""
  private var ids = 1000
  private fun nid() = ++ids
  private val apiKeyHeader = data["api_key_header"].asString ?: "X-Api-Key"
  private val apiKeys = data["api_keys"].asArray.mapNotNull { it.asString }
  private val retailers = data["retailers"].asArray.map { it.asObject }
  private val stores = data["stores"].asArray.map { s ->
    JsonObject(s.asObject.mapValues { (k, v) -> if (k.endsWith("_hours") && v is JsonPrimitive && v.isString) week(v.content) else v })
  }
  private val products = data["products"].asArray.map { it.asObject }
  private val coupons = data["coupons"].asArray.map { it.asObject }
  private val docs = data["docs"].asObject
  private val confetti = data["confetti"].asObject.toMutableMap()
  private var refuseTender = false
  private val shoppers = mutableListOf<Shopper>()
  private val carts = linkedMapOf<Int, Cart>()
  private val pending = mutableMapOf<Int, Pending>()
  private val sessions = mutableMapOf<String, Pair<Shopper, Instant>>()
  private val resetCodes = mutableMapOf<String, String>()
  private val images = mutableMapOf<String, ByteArray>()
  /** What the backend "sent" by email or text (recipient to code or message), newest last. */
  val outbox = mutableListOf<Pair<String, String>>()
  /** Lifetime of the tokens issued. */
  private val tokenLifetimeSeconds = 3600L

  init {
    for (e in data["shoppers"].asArray.map { it.asObject }) {
      val sh = Shopper(JsonObject(e - listOf("password", "third_party", "payment_methods", "zipline_methods", "loyalty_cards", "quickies", "shopping_lists", "carts")), e["password"].asString)
      sh.links += e["third_party"].asArray.mapNotNull { it.asString }
      sh.payments += e["payment_methods"].asArray.map { it.asObject.with("id" to nid(), "customer_id" to sh.id) }
      sh.ziplines += e["zipline_methods"].asArray.map { it.asObject }
      sh.cards += e["loyalty_cards"].asArray.map { it.asObject.with("id" to nid(), "customer_id" to sh.id) }
      sh.quickies += e["quickies"].asArray.map { it.asObject.with("id" to nid()) }
      sh.lists += e["shopping_lists"].asArray.map { it.asObject.with("id" to nid(), "last_modified" to now()) }
      shoppers += sh
      for (c in e["carts"].asArray.map { it.asObject }) {
        val cart = Cart(nid(), sh, store(c["store_id"].asInt), null)
        c["items"].asObject.forEach { (k, v) -> cart.lines[k] = Line(find(k, cart.store)!!, v.asDouble!!) }
        cart.status = c["status"].asString ?: "tendered"
        cart.tendered = c["tendered_timestamp"].asString
        cart.card = sh.payments.firstOrNull()
        carts[cart.id] = cart
      }
    }
  }

  fun start(): String {
    val s = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    s.createContext("/") { handle(it) }
    s.start()
    server = s
    base = "http://127.0.0.1:${socket.start(s.address.port)}"
    return base
  }

  fun stop() { server?.stop(0); server = null; socket.stop() }

  /** The last code sent to an email address or phone number (sign-up, password reset, email change). */
  @Synchronized fun lastCode(recipient: String) = outbox.lastOrNull { it.first.equals(recipient, true) }?.second

  /** The store moves an order-ahead order on (received, preparing, ready, completed). */
  @Synchronized fun setPreparationStatus(cartId: Int, status: String) = carts[cartId]!!.run { oa = oa!!.with("preparation_status" to status); resp() }

  /** The account holder removes their saved cards elsewhere. */
  @Synchronized fun removePaymentMethods(email: String) = byEmail(email)!!.payments.clear()

  /** Each request's method and route, in order. */
  val requests = CopyOnWriteArrayList<String>()

  /** Makes every token issued so far expired. */
  @Synchronized fun expireTokens() = sessions.replaceAll { _, v -> v.first to Instant.EPOCH }

  /** The retailer changes its confetti for the carts started from now on. */
  @Synchronized fun setConfetti(retailerId: Int, vararg p: Pair<String, Any?>) { confetti["$retailerId"] = confetti["$retailerId"].asObject.with(*p) }

  /** The store's till turns the next tender down and puts the cart back to shopping. */
  @Synchronized fun refuseNextTender() { refuseTender = true }

  private fun handle(ex: HttpExchange) {
    val (status, bytes, type) = try {
      synchronized(this) { dispatch(ex) }
    } catch (e: Exception) {
      val err = e as? ApiError ?: ApiError(400, "Bad request: ${e.message}", "bad_request")
      Triple(err.status, obj("error" to err.message, "error_code" to err.code).toString().toByteArray(), "application/json")
    }
    ex.responseHeaders.add("Content-Type", type)
    ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
    ex.responseBody.use { it.write(bytes) }
  }

  private fun dispatch(ex: HttpExchange): Triple<Int, ByteArray, String> {
    val path = ex.requestURI.rawPath
    val method = ex.requestMethod
    val name = path.substringAfterLast('/')
    if (method == "GET" && docs[name] != null) return Triple(200, abs(docs[name]!!).toString().toByteArray(), "application/json")
    if (method == "GET" && path.startsWith("/images/")) return Triple(200, images[name] ?: PNG, "image/png")
    val route = path.substringAfter("/v1/", "")
    if (apiKeys.isNotEmpty() && ex.requestHeaders.getFirst(apiKeyHeader) !in apiKeys) fail(401, "invalid_api_key", "Missing or unknown API key")
    requests += "$method $route"
    val handler = routes["$method $route"] ?: fail(404, "not_found", "No endpoint $method $path")
    val text = ex.requestBody.readBytes().decodeToString()
    val body = if (text.isBlank()) JsonObject(emptyMap()) else Json.parseToJsonElement(text).asObject
    val params = ex.requestURI.rawQuery?.split('&')?.associate {
      URLDecoder.decode(it.substringBefore('='), Charsets.UTF_8) to URLDecoder.decode(it.substringAfter('=', ""), Charsets.UTF_8)
    } ?: emptyMap()
    val q = JsonObject(params.mapValues { JsonPrimitive(it.value) } + (params["query"]?.let { Json.parseToJsonElement(it).asObject } ?: emptyMap()))
    val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer")?.trim()
    val shopperRoute = route.startsWith("shopper/")
    val auth = if (shopperRoute && token != null) {
      val (sh, expires) = sessions[token] ?: fail(401, "invalid_token", "Invalid token")
      if (expires <= Instant.now()) fail(401, "token_expired", "Token expired")
      sh
    } else null
    if (shopperRoute && auth == null && route != "shopper/start" && route != "shopper/order_ahead/start") fail(401, "unauthorized", "Sign in required")
    return Triple(200, abs(handler(Req(body, q, auth, token)).toJson()).toString().toByteArray(), "application/json")
  }

  // Image paths in the data ("/images/...") are served by this server.
  private fun abs(e: JsonElement): JsonElement = when (e) {
    is JsonObject -> JsonObject(e.mapValues { abs(it.value) })
    is JsonArray -> JsonArray(e.map { abs(it) })
    is JsonPrimitive -> if (e.isString && e.content.startsWith("/images/")) JsonPrimitive(base + e.content) else e
  }

  private fun week(hours: String) = obj(*listOf("sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday")
    .map { it to obj("start_time" to hours.substringBefore('-'), "end_time" to hours.substringAfter('-')) }.toTypedArray())

  private fun store(id: Int?) = stores.firstOrNull { it["id"].asInt == id } ?: fail(404, "store_not_found", "Store $id not found")
  private fun retailer(id: Int?) = retailers.firstOrNull { it["id"].asInt == id } ?: fail(404, "retailer_not_found", "Retailer $id not found")
  private fun byEmail(email: String?) = shoppers.firstOrNull { !it.anonymous && it.m["email"].asString.equals(email, true) }
  private fun sold(store: JsonObject) = products.filter { it["retailer_id"].asInt.let { r -> r == null || r == store["retailer_id"].asInt } }

  // The full item code (upc-modifier) first, then the UPC alone (a PLU is a UPC too).
  private fun find(code: String, store: JsonObject) =
    sold(store).let { sold -> sold.firstOrNull { code(it) == code } ?: sold.firstOrNull { it["upc"].asString == code.substringBefore('-') } }

  private fun storesResp(found: List<JsonObject>, retailerIds: List<Int>) = obj(
    "retailers" to retailers.filter { r -> found.any { it["retailer_id"].asInt == r["id"].asInt } || r["id"].asInt in retailerIds }, "stores" to found)

  private fun meters(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
    val rad = PI / 180
    val h = sin((lat2 - lat1) * rad / 2).pow(2) + cos(lat1 * rad) * cos(lat2 * rad) * sin((lng2 - lng1) * rad / 2).pow(2)
    return 2 * 6_371_000 * asin(sqrt(h))
  }

  private fun newCode() = (100000..999999).random().toString()
  private fun send(to: String, text: String) { outbox += to to text; println("[skip backend] to $to: $text") }

  private fun issue(sh: Shopper): Pair<String, String> {
    val token = UUID.randomUUID().toString()
    val expires = Instant.now().plusSeconds(tokenLifetimeSeconds).truncatedTo(ChronoUnit.SECONDS)
    sessions[token] = sh to expires
    return token to expires.toString()
  }

  private fun login(sh: Shopper): JsonObject {
    val (token, expiration) = issue(sh)
    return obj("shopper" to sh.m, "token_info" to obj("token" to token, "expiration" to expiration))
  }

  // A provider token linked to a shopper, or an id token (JWT) carrying a shopper's email.
  private fun thirdParty(provider: String, token: String): JsonObject {
    val email = runCatching { Json.parseToJsonElement(Base64.getUrlDecoder().decode(token.split('.')[1]).decodeToString()).asObject["email"].asString }.getOrNull()
    val sh = shoppers.firstOrNull { "$provider:$token" in it.links } ?: byEmail(email)
      ?: fail(404, "shopper_not_found", "No Skip account is linked to this $provider account")
    sh.links += "$provider:$token"
    sh.addMethod(provider)
    return login(sh)
  }

  private fun newShopper(email: String?, first: String?, last: String?, phone: String?, anonymous: Boolean = false) = Shopper(obj(
    "customer_id" to "cus_${nid()}", "email" to (email ?: ""), "first_name" to first, "last_name" to last, "phone_number" to phone,
    "referral_code" to if (anonymous) "" else "SKIP${nid()}", "referral_eligible" to !anonymous, "signin_methods" to emptyList<String>(),
    "skip_balance" to 0.0, "tester" to false
  ), null, anonymous).also { shoppers += it }

  private fun balance(sh: Shopper) = BigDecimal(sh.m["skip_balance"].asString ?: "0")

  private fun lineJson(l: Line, rate: BigDecimal): Triple<JsonObject, BigDecimal, BigDecimal> {
    val p = l.p
    val total = (BigDecimal(p["price"].asString) * l.q.toBigDecimal()).setScale(2, RoundingMode.HALF_UP)
    val tax = if (p["taxable"].asBoolean == false) ZERO else (total * rate).setScale(2, RoundingMode.HALF_UP)
    val tobacco = p["tobacco"].asBoolean == true
    return Triple(obj(
      "clerk_required" to (p["clerk_required"].asBoolean ?: tobacco), "description" to p["description"],
      "minimum_buyer_age" to (p["minimum_buyer_age"].asInt ?: if (tobacco) 21 else 0), "modifier" to (p["modifier"].asInt ?: 0),
      "modifier_description" to (p["modifier_description"].asString ?: ""), "price" to p["price"],
      "quantity" to if (l.q % 1.0 == 0.0) l.q.toLong().toString() else l.q.toString(),
      "tax" to money(tax), "total" to money(total), "type" to itemType(p), "upc" to p["upc"], "weighable" to weighable(p)
    ), total, tax)
  }

  // Totals: items, less active coupons, plus tax on the taxable items, less the Skip balance spent.
  private fun cartJson(c: Cart): JsonObject {
    val rate = c.store["tax_rate"].asDouble?.toBigDecimal() ?: ZERO
    val lines = c.lines.values.map { lineJson(it, rate) }
    var subtotal = lines.fold(ZERO) { a, l -> a + l.second }
    val tax = lines.fold(ZERO) { a, l -> a + l.third }
    val offered = coupons.mapNotNull { cp ->
      val line = cp["item_code"].asString?.let { c.lines[it] } ?: return@mapNotNull null
      val n = minOf(line.q.toInt().coerceAtLeast(1), cp["max_quantity"].asInt ?: 1)
      val active = cp["optional"].asBoolean != true || cp["id"].asString in c.activated
      if (active) subtotal -= BigDecimal(cp["amount"].asString) * n.toBigDecimal()
      cp.with("quantity" to n, "status" to if (active) "active" else "inactive")
    }
    subtotal = subtotal.max(ZERO)
    val due = subtotal + tax
    val applied = c.applied ?: if (c.wallet) balance(c.shopper).min(due) else ZERO
    fun count(f: (JsonObject) -> Boolean) = c.lines.values.filter { f(it.p) }.sumOf { if (weighable(it.p)) 1 else it.q.toInt() }
    return obj(
      "actions" to c.actions, "coupons" to offered, "customer_id" to c.shopper.id, "id" to c.id,
      "item_count" to obj("linked" to count { itemType(it) == "linked" }, "non_weighable" to count { !weighable(it) }, "plu" to count { it["plu"].asBoolean == true },
        "price_embedded" to count { itemType(it) == "price_embedded" }, "total" to count { true }, "weighable" to count { weighable(it) }),
      "items" to lines.map { it.first }, "order_ahead_info" to c.oa, "payment_card_type" to c.card?.get("type"), "payment_last_four" to c.card?.get("last_four"),
      "status" to c.status, "store_id" to c.store["id"], "subtotal" to money(subtotal), "tax" to money(tax), "tendered_timestamp" to c.tendered,
      "total" to money(due - applied), "updated_at" to c.updated, "version" to c.version,
      "wallet_balance" to obj("applied" to (applied > ZERO), "applied_balance" to applied.toDouble(), "total_balance" to balance(c.shopper).toDouble())
    )
  }

  private fun Req.cart(shopping: Boolean = false): Cart {
    val c = int("cart_id")?.let { carts[it] }?.takeIf { it.shopper === me } ?: fail(404, "cart_not_found", "Cart not found")
    if (shopping && c.status != "active") fail(400, "cart_not_shopping", "The cart is ${c.status}")
    return c
  }

  private fun Cart.resp(): JsonObject { touch(); return obj("cart" to cartJson(this).also { if (oa != null) socket.push(shopper.id, abs(it)) }) }

  private fun Cart.orderAhead() = oa ?: fail(400, "not_order_ahead", "Not an order-ahead cart")

  private fun startCart(r: Req, orderType: String?): JsonObject {
    val store = store(r.int("store_id"))
    if (orderType != null && store["order_types"].asArray.none { it.asString == orderType }) fail(400, "order_type_unavailable", "This store doesn't offer $orderType")
    val sh = r.auth ?: newShopper(null, null, null, null, anonymous = true)
    val c = carts.values.lastOrNull { it.shopper === sh && it.store === store && it.status == "active" && (it.oa == null) == (orderType == null) }
      ?: Cart(nid(), sh, store, orderType?.let { obj("customer_location_status" to "not_at_store", "preparation_status" to null) })
    c.oa = c.oa?.with("order_type" to orderType)
    carts[c.id] = c
    sh.set("cart_id" to c.id)
    return obj(
      "cart" to cartJson(c), "confetti" to c.store["retailer_id"].asString?.let { confetti[it] },
      "shopper" to obj("customer_id" to sh.id, "first_name" to (sh.m["first_name"].asString ?: ""), "last_name" to (sh.m["last_name"].asString ?: "")),
      "token" to if (r.auth != null) r.token else issue(sh).first
    )
  }

  private fun ready(r: Req, card: Boolean): JsonObject {
    val c = r.cart(true)
    if (c.lines.isEmpty()) fail(400, "cart_empty", "The cart is empty")
    if (card) c.card = r.me.payments.firstOrNull { it["id"].asInt == r.int("payment_method_id") } ?: fail(404, "payment_method_not_found", "Payment method not found")
    if (r.body["needs_assistance"].asBoolean == true) c.actions += obj("id" to "act-${nid()}", "action_type" to "help", "status" to "pending", "note" to "Assistance at checkout")
    c.status = "ready"
    return c.resp().with("tender_allowed_delay" to 0)
  }

  private fun tender(r: Req): JsonObject {
    val c = r.cart()
    if (c.status != "ready") fail(400, "cart_not_ready", "The cart is ${c.status}")
    if (refuseTender) { refuseTender = false; c.status = "active"; fail(400, "tender_refused", "The payment was turned down") }
    val applied = BigDecimal(cartJson(c)["wallet_balance"].asObject["applied_balance"].asString)
    c.applied = applied
    c.shopper.set("skip_balance" to (balance(c.shopper) - applied).toDouble(), "cart_id" to null)
    c.status = "tendered"
    c.tendered = now()
    c.oa = c.oa?.with("preparation_status" to "received")
    return c.resp()
  }

  private fun <T> page(list: List<T>, r: Req) = list.drop(r.int("offset") ?: 0).take(r.int("limit") ?: Int.MAX_VALUE)

  private fun MutableList<JsonObject>.at(id: Int?, what: String) =
    indexOfFirst { it["id"].asInt == id }.takeIf { it >= 0 } ?: fail(404, "${what}_not_found", "${what.replace('_', ' ')} $id not found")

  private infix fun String.by(f: (Req) -> Any?) = this to f
  private fun route(key: String) = routes.getValue(key)

  private val routes: Map<String, (Req) -> Any?> = mapOf(
    "GET stores" by { r ->
      val rids = r.ints("retailer_id"); val sids = r.ints("store_id")
      storesResp(stores.filter { (rids.isEmpty() || it["retailer_id"].asInt in rids) && (sids.isEmpty() || it["id"].asInt in sids) }, rids)
    },
    "GET stores/nearby" by { r ->
      val lat = r.q["latitude"].asDouble ?: 0.0; val lng = r.q["longitude"].asDouble ?: 0.0; val radius = r.q["radius"].asDouble ?: Double.MAX_VALUE
      val rids = r.ints("retailer") + r.ints("retailer_id")
      val near = stores.filter { rids.isEmpty() || it["retailer_id"].asInt in rids }
        .map { it to meters(lat, lng, it["latitude"].asDouble ?: 0.0, it["longitude"].asDouble ?: 0.0) }.filter { it.second <= radius }.sortedBy { it.second }
      storesResp(page(near, r).map { (s, m) -> s.with("distance" to m / 1609.344) }, rids)
    },
    // Signed-in sessions ask the shopper routes for the same stores.
    "GET shopper/stores" by { r -> route("GET stores")(r) },
    "GET shopper/stores/nearby" by { r -> route("GET stores/nearby")(r) },
    "GET shopper/stores/plus" by { r ->
      val st = store(r.int("store_id"))
      obj("plus" to sold(st).filter { it["plu"].asBoolean == true }.map { p ->
        obj("description" to p["description"], "image_url" to p["image_url"], "kitchen_availability" to (p["kitchen_availability"].asString ?: "available"),
          "modifier" to (p["modifier"].asInt ?: 0), "scan_availability" to (p["scan_availability"].asString ?: "scan_and_order_ahead"),
          "store_id" to st["id"], "type" to p["category"], "upc" to p["upc"], "price" to p["price"])
      })
    },
    "GET signup/shopper/exist" by { r ->
      val email = r.str("email"); val phone = r.str("phone_number")
      val byPhone = shoppers.firstOrNull { !it.anonymous && phone != null && it.m["phone_number"].asString == phone }
      val sh = byEmail(email) ?: byPhone
      obj("email" to (byEmail(email) != null), "phone_number" to (byPhone != null), "login_methods" to sh?.let { s ->
        obj(*listOf("apple", "facebook", "google").map { p -> p to s.links.any { it.startsWith("$p:") } }.toTypedArray(), "password" to (s.password != null))
      })
    },
    "POST signup/shopper/start" by { r ->
      val email = r.need("email")
      if (byEmail(email) != null) fail(400, "email_taken", "An account with this email already exists")
      val p = obj("email" to email, "first_name" to (r.str("first_name") ?: ""), "id" to nid(), "last_name" to (r.str("last_name") ?: ""),
        "phone_number" to (r.str("phone_number") ?: ""))
      pending[p["id"].asInt!!] = Pending(p)
      obj("pending_shopper" to p)
    },
    "POST signup/shopper/finish" by { r ->
      val id = r.int("pending_shopper_id")
      val p = id?.let { pending[it] } ?: fail(404, "pending_shopper_not_found", "Sign-up not found")
      if (byEmail(p.m["email"].asString) != null) fail(400, "email_taken", "An account with this email already exists")
      val method = (r.str("signup_type") ?: "password").removeSuffix("_id")
      val password = if (method == "password") r.need("password") else null
      val token = if (method == "password") null else r.need("token", "${method}_token")
      val sh = newShopper(p.m["email"].asString, p.m["first_name"].asString, p.m["last_name"].asString, p.m["phone_number"].asString?.takeIf { it.isNotBlank() })
      sh.password = password
      token?.let { sh.links += "$method:$it" }
      sh.addMethod(method)
      r.str("avatar_url")?.let { sh.set("avatar_url" to it) }
      pending.remove(id)
      login(sh)
    },
    "POST login/skip" by { r ->
      val sh = byEmail(r.need("email"))
      if (sh?.password == null || sh.password != r.need("password")) fail(401, "invalid_credentials", "Incorrect email or password")
      login(sh)
    },
    "POST login/google" by { r -> thirdParty("google", r.need("google_token")) },
    "POST login/facebook" by { r -> thirdParty("facebook", r.need("facebook_token")) },
    "POST password_reset/request" by { r ->
      val email = r.need("email")
      byEmail(email)?.let { sh -> resetCodes[sh.id] = newCode().also { send(email, it) } }
      msg("If an account exists for $email, a reset code was sent")
    },
    "POST password_reset/confirm" by { r ->
      val sh = byEmail(r.need("email"))
      if (sh == null || resetCodes[sh.id] != r.need("pin")) fail(400, "invalid_pin", "That code isn't right")
      sh.password = r.need("new_password")
      resetCodes.remove(sh.id)
      sh.addMethod("password")
      login(sh)
    },
    "PUT shopper/account" by { r ->
      if (r.body["first_name"]?.asString?.isBlank() == true) fail(400, "invalid_name", "First name can't be empty")
      for (k in listOf("first_name", "last_name", "phone_number", "birthday", "avatar_url")) r.str(k)?.let { r.me.set(k to it) }
      r.str("avatar_image")?.let {
        val file = "avatar-${nid()}.jpg"
        images[file] = Base64.getMimeDecoder().decode(it.substringAfter("base64,"))
        r.me.set("avatar_url" to "/images/$file")
      }
      obj("shopper" to r.me.m)
    },
    "GET shopper/referral_code" by { r -> obj("referral_code" to r.me.m["referral_code"]) },
    "GET shopper/carts" by { r ->
      val statuses = (r.body["status"] ?: r.q["status"]).asArray.mapNotNull { it.asString }
      val ids = r.ints("id"); val sids = r.ints("store_id")
      val oa = r.str("order_ahead")?.lowercase()
      val found = carts.values.filter { c ->
        c.shopper === r.me && (statuses.isEmpty() || c.status in statuses) && (ids.isEmpty() || c.id in ids) && (sids.isEmpty() || c.store["id"].asInt in sids) &&
          when (oa) {
            "only" -> c.oa != null
            "exclude" -> c.oa == null
            else -> true
          }
      }.sortedByDescending { it.tendered ?: it.updated }
      obj("carts" to page(found, r).map { cartJson(it) })
    },
    "POST shopper/start" by { r -> startCart(r, null) },
    "POST shopper/order_ahead/start" by { r -> startCart(r, r.need("order_type")) },
    "PUT shopper/scan_items" by { r ->
      val c = r.cart()
      val found = r.body["upcs"].asArray.mapNotNull { it.asString?.let { code -> find(code, c.store) } }
      if (found.isEmpty()) fail(404, "item_not_found", "No item found for ${r.body["upcs"].asArray.joinToString { it.asString ?: "" }}")
      obj("items" to found.map { lineJson(Line(it, 1.0), c.store["tax_rate"].asDouble?.toBigDecimal() ?: ZERO).first })
    },
    "PUT shopper/set_items" by { r ->
      val c = r.cart(true)
      for (e in r.body["items"].asArray.map { it.asObject }) {
        val code = e["item_code"].asString ?: fail(400, "missing_parameter", "item_code is required")
        val p = find(code, c.store) ?: fail(404, "item_not_found", "No item found for $code")
        val q = e["quantity"].asDouble ?: 0.0
        val sa = p["scan_availability"].asString ?: ""
        if (c.oa == null && sa.startsWith("order_ahead") || c.oa != null && sa.startsWith("scan_") && !sa.startsWith("scan_and")) {
          fail(400, "item_unavailable", "${p["description"].asString} isn't sold this way")
        }
        if (!weighable(p) && q % 1.0 != 0.0) fail(400, "invalid_quantity", "Quantity must be whole")
        // A weighed item new to the cart may come at 0 (weigh later); otherwise 0 removes the line.
        if (q < 0 || q == 0.0 && !(weighable(p) && code(p) !in c.lines)) c.lines.remove(code(p)) else c.lines[code(p)] = Line(p, q)
      }
      c.resp()
    },
    "PUT shopper/add_action" by { r ->
      val c = r.cart()
      c.actions += JsonObject(r.body - "cart_id").with("id" to "act-${nid()}", "status" to "pending", "created_at" to now())
      c.resp()
    },
    "PUT shopper/activate_coupons" by { r ->
      val c = r.cart(true)
      val ids = r.body["coupon_ids"].asArray.mapNotNull { it.asString }
      ids.firstOrNull { id -> coupons.none { it["id"].asString == id && it["item_code"].asString in c.lines.keys } }?.let { fail(404, "coupon_not_found", "Coupon $it isn't offered") }
      c.activated += ids
      c.resp()
    },
    "PUT shopper/toggle_wallet" by { r -> r.cart(true).apply { wallet = r.body["spend"].asBoolean == true }.resp() },
    "PUT shopper/credit_card_ready/verified" by { r -> ready(r, true) },
    "PUT shopper/third_party_ready" by { r -> ready(r, false) },
    "PUT shopper/unready" by { r ->
      val c = r.cart()
      if (c.status != "ready") fail(400, "cart_not_ready", "The cart is ${c.status}")
      c.status = "active"
      c.card = null
      c.resp()
    },
    "PUT shopper/tender" by { r -> tender(r) },
    "PUT shopper/third_party_tender" by { r -> tender(r) },
    "PUT shopper/order_ahead/order_type" by { r ->
      val c = r.cart()
      val type = r.need("order_type")
      if (c.store["order_types"].asArray.none { it.asString == type }) fail(400, "order_type_unavailable", "This store doesn't offer $type")
      val car = obj(*listOf("car_color", "car_make", "car_model", "car_type").map { it to r.str(it) }.toTypedArray())
      c.oa = c.orderAhead().with("order_type" to type, "curbside" to if (type == "curbside") car.with("parking_info" to r.str("parking_info")) else null,
        "drive_thru" to if (type == "drive_thru") car else null)
      c.resp()
    },
    "PUT shopper/order_ahead/customer_location" by { r ->
      r.cart().apply { oa = orderAhead().with("customer_location_status" to r.need("customer_location_status")) }.resp()
    },
    "PUT shopper/order_ahead/notes" by { r -> r.cart().apply { oa = orderAhead().with("product_notes" to r.body["product_notes"].asArray) }.resp() },
    "POST shopper/feedback" by { r ->
      r.cart()
      if ((r.int("rating") ?: 0) !in 1..5) fail(400, "invalid_rating", "Rating must be 1 to 5")
      msg("Thanks for your feedback")
    },
    "POST shopper/email_receipt" by { r ->
      val c = r.cart()
      if (c.status != "tendered") fail(400, "cart_not_tendered", "There's no receipt for this cart yet")
      val email = r.me.m["email"].asString?.takeIf { it.isNotBlank() } ?: fail(400, "no_email", "The account has no email")
      send(email, "receipt ${c.id}: total ${cartJson(c)["total"].asString}")
      msg("Receipt sent to $email")
    },
    "GET shopper/payment_methods" by { r -> obj("payment_methods" to r.me.payments, "zipline_methods" to r.me.ziplines) },
    "PUT shopper/payment_method" by { r ->
      val pms = r.me.payments
      val i = pms.at(r.int("id"), "payment_method")
      if (r.body["preferred"].asBoolean == true) pms.replaceAll { it.with("preferred" to (it["id"].asInt == r.int("id"))) }
      pms[i] = pms[i].with("description" to (r.str("description") ?: pms[i]["description"]), "preferred" to (r.body["preferred"].asBoolean ?: pms[i]["preferred"]))
      obj("payment_method" to pms[i])
    },
    "GET shopper/loyalty/loyalty_card" by { r -> obj("loyalty_cards" to r.me.cards) },
    "POST shopper/loyalty/loyalty_card" by { r ->
      val sh = r.me
      val ret = retailer(r.int("retailer_id"))
      val name = r.need("loyalty_program")
      val program = ret["loyalty_programs"].asArray.map { it.asObject }.firstOrNull { it["name"].asString == name } ?: fail(404, "loyalty_program_not_found", "$name isn't offered")
      val member = r.need("loyalty_id", "username")
      val phone = r.str("sign_up_type") == "phone"
      sh.cards.removeIf { it["retailer_id"].asInt == ret["id"].asInt && it["loyalty_program"].asString == name }
      val card = obj("customer_id" to sh.id, "id" to nid(), "loyalty_image_url" to program["loyalty_image_url"], "loyalty_level" to 1,
        "loyalty_program" to name, "member_id" to if (phone) null else member, "phone_number" to if (phone) member else (sh.m["phone_number"].asString ?: ""),
        "retailer_id" to ret["id"])
      sh.cards += card
      obj("loyalty_card" to card)
    },
    "DELETE shopper/loyalty/loyalty_card" by { r ->
      val name = r.need("loyalty_program"); val rid = r.int("retailer_id")
      if (!r.me.cards.removeIf { it["retailer_id"].asInt == rid && it["loyalty_program"].asString == name }) fail(404, "loyalty_card_not_found", "Loyalty card not found")
      msg("Loyalty card removed")
    },
    "GET shopper/quicky" by { r ->
      val rids = r.ints("retailer_id")
      obj("quickies" to page(r.me.quickies.filter { rids.isEmpty() || it["retailer_id"].asInt in rids }, r))
    },
    "POST shopper/quicky" by { r ->
      val q = obj("id" to nid(), "items" to r.body["items"].asArray, "name" to r.need("name"), "retailer_id" to retailer(r.int("retailer_id"))["id"])
      r.me.quickies += q
      obj("quicky" to q)
    },
    "PUT shopper/quicky" by { r ->
      val qs = r.me.quickies
      val i = qs.at(r.int("quicky_id"), "quicky")
      qs[i] = qs[i].with("items" to r.body["items"].asArray, "name" to r.need("name"))
      obj("quicky" to qs[i])
    },
    "GET shopper/shopping_lists" by { r -> obj("shopping_lists" to page(r.me.lists, r)) },
    "GET get_faqs" by { _ -> data["faqs"] },
  )

  private companion object {
    val PNG: ByteArray = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==")
  }
}
