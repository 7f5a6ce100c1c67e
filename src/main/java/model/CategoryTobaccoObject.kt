/*
 * Serializable record of a TobaccoType with its brand and quantity string lists.
 */
package model

import kotlinx.serialization.Serializable

@Serializable
data class CategoryTobaccoObject(val type: TobaccoType, val brands: List<String>, val quantity: List<String>)
