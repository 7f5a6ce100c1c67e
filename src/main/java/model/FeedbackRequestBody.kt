/*
 * Serializable feedback request body; cartId uses the JSON key cart_id, while device and version
 * fall back to null when absent.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FeedbackRequestBody(
  @SerialName("cart_id") val cartId: Int,
  val comment: String,
  val device: String? = null,
  val os: String,
  val rating: Int,
  val version: String? = null
  )
