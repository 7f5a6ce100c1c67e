/*
 * Serializable pair of a type string and an image URL, read from JSON key image_url.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CategoryImageObject(val type: String, @SerialName(value = "image_url") val imageUrl: String)
