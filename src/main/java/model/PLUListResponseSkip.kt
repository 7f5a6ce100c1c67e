package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The store's PLU items, keyed "plus".
 */
@Serializable
data class PLUListResponseSkip(
    @SerialName("plus")
    val pluList: List<PLUObjectSkip>
)
