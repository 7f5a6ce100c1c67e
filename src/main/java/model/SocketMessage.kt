package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * Every field has a default, so messages missing keys still decode.
 */
@Serializable
class SocketMessage(
    val ref: String? = "",
    val topic: String = "",
    val event: String = "",
    val payload: JsonObject = JsonObject(mapOf()),
    @SerialName("join_ref")
    val joinRef: String? = null
) {
    /**
     * Null when status is absent, not a primitive, or a number.
     */
    val status: String?
        // Payload values are JSON elements, so the string is read from the primitive
        get() = (payload["status"] as? JsonPrimitive)?.takeIf { it.isString }?.content
}
