/*
 * Maps a JSON object whose "aisle_location_list" array holds the aisle location entries.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AisleLocationListResponseSkip(@SerialName("aisle_location_list") val aisleLocationList: List<AisleLocationObjectSkip>)
