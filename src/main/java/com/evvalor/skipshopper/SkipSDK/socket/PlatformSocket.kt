/*
 * Adapts Phoenix socket messages to the app's SocketMessage model, converting the payload map into
 * a kotlinx JsonObject.
 */
package com.evvalor.skipshopper.SkipSDK.socket

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import model.SocketMessage
import org.phoenixframework.Defaults
import org.phoenixframework.Message

internal fun Message.toSocketMessage() =
    SocketMessage(
        ref = ref,
        topic = topic,
        event = event,
        payload = payload.toKotlinX(),
        joinRef = joinRef
    )

/**
 * Converts by serialising the map to JSON text with Gson and reparsing it with kotlinx, so nested
 * values follow Gson's encoding.
 */
internal fun Map<String, Any?>.toKotlinX(): JsonObject {
    val jsonString = Defaults.gson.toJson(this)
    val json = Json.Default
    return json.decodeFromString<JsonObject>(jsonString)
}
