/*
 * Four states a cart can be in; renaming a SerialName changes both decoding and the strings sent
 * in cart queries.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The wire value is the lower-case name, which is also what cart queries send.
 */
@Serializable
enum class SkipCartStatus {
    @SerialName("active") ACTIVE,
    @SerialName("ready") READY,
    @SerialName("tendered") TENDERED,
    @SerialName("voided") VOIDED
}
