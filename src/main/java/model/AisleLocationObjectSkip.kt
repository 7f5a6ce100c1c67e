/*
 * One JSON aisle location entry; its store id is read from "store_id".
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AisleLocationObjectSkip(
    val aisle: String,
    val item: String,
    @SerialName("store_id") val storeId: Int
)
