// Stand-in for the Skip backend's shopper websocket (an outside service): a Phoenix socket (serializer 2.0.0) on the backend stand-in's address, pushing each changed order-ahead cart on its shopper's channel.
package stubs.backend

import kotlinx.serialization.json.*
import org.java_websocket.WebSocket
import org.java_websocket.handshake.ClientHandshake
import org.java_websocket.server.WebSocketServer
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import kotlin.concurrent.thread

/**
 * The socket at BASE/socket/websocket?token=...: [shopperOf] names the customer a token signs in, who may join
 * "shopper:" and that id. Frames are [join_ref, ref, topic, event, payload] arrays. The JDK's HTTP server can't hand a
 * connection over to a websocket, so the base URL's port is a front that passes each connection on to one or the other.
 */
class ShopperSocketStandIn(private val shopperOf: (token: String?) -> String?) {
  private val loopback = InetAddress.getLoopbackAddress()
  private val front = ServerSocket(0, 50, loopback)
  private val started = CountDownLatch(1)
  /** The topic each connection joined. */
  private val topics = ConcurrentHashMap<WebSocket, String>()

  private val server = object : WebSocketServer(InetSocketAddress(loopback, 0)) {
    override fun onStart() = started.countDown()
    override fun onOpen(conn: WebSocket, handshake: ClientHandshake) {
      val token = handshake.resourceDescriptor.substringAfter('?').split('&').firstOrNull { it.startsWith("token=") }
      // A rejected token still completes the upgrade and is then closed with code 4001; a Phoenix
      // server whose connect fails answers the upgrade request with 403 instead.
      shopperOf(token?.substringAfter('=')?.let { URLDecoder.decode(it, Charsets.UTF_8) })?.let { conn.setAttachment(it) }
        ?: conn.close(4001, "Invalid token")
    }
    override fun onMessage(conn: WebSocket, text: String) {
      val (joinRef, ref, topic, event) = Json.parseToJsonElement(text).jsonArray
      val join = event.jsonPrimitive.content == "phx_join" && topic.jsonPrimitive.content == "shopper:${conn.getAttachment<String>()}"
      if (join) topics[conn] = topic.jsonPrimitive.content
      // Phoenix answers phx_leave with ok and ends that join, and takes heartbeats only on the
      // "phoenix" topic; here a leave gets "error" and the joined topic stays until close, and a
      // heartbeat is accepted on any topic.
      val ok = join || event.jsonPrimitive.content == "heartbeat"
      conn.send(frame(joinRef, ref, topic, "phx_reply", JsonObject(mapOf("status" to JsonPrimitive(if (ok) "ok" else "error"), "response" to JsonObject(emptyMap())))))
    }
    override fun onClose(conn: WebSocket, code: Int, reason: String?, remote: Boolean) { topics.remove(conn) }
    override fun onError(conn: WebSocket?, ex: Exception) {}
  }

  private fun frame(joinRef: JsonElement, ref: JsonElement, topic: JsonElement, event: String, payload: JsonElement) =
    JsonArray(listOf(joinRef, ref, topic, JsonPrimitive(event), payload)).toString()

  /**
   * Starts the socket and, on a free port, the front that the base URL names: a connection whose first request is
   * for /socket/ goes on to the socket, any other to the HTTP server on [httpPort]. Returns the front's port.
   */
  fun start(httpPort: Int): Int {
    server.start()
    started.await()
    thread(isDaemon = true) {
      while (!front.isClosed) runCatching { front.accept() }.onSuccess { thread(isDaemon = true) { forward(it, httpPort) } }
    }
    return front.localPort
  }

  fun stop() { front.close(); server.stop() }

  private fun forward(client: Socket, httpPort: Int) {
    val input = client.getInputStream()
    val line = ByteArrayOutputStream()
    do { val b = input.read().also { if (it >= 0) line.write(it) } } while (b >= 0 && b != '\n'.code)
    val target = Socket(loopback, if (" /socket/" in line.toString()) server.port else httpPort)
    target.getOutputStream().write(line.toByteArray())
    thread(isDaemon = true) { pipe(input, target.getOutputStream(), client, target) }
    pipe(target.getInputStream(), client.getOutputStream(), client, target)
  }

  private fun pipe(from: InputStream, to: OutputStream, vararg ends: Socket) {
    runCatching { from.copyTo(to) }
    ends.forEach { it.close() }
  }

  /** Pushes [cart] to each connection that joined its shopper's channel. */
  fun push(customerId: String, cart: JsonElement) = topics.forEach { (conn, topic) ->
    if (topic == "shopper:$customerId" && conn.isOpen) conn.send(frame(JsonNull, JsonNull, JsonPrimitive(topic), "cart_updated", cart))
  }

  /** Whether a connection has joined the shopper's channel. */
  fun joined(customerId: String) = "shopper:$customerId" in topics.values
}
