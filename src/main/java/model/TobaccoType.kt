/*
 * Tobacco product categories, serialized under the lowercase @SerialName strings rather than the
 * constant names.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class TobaccoType {
    @SerialName("cigarettes") CIGARETTES,
    @SerialName("vape") VAPE,
    @SerialName("accessories") ACCESSORIES,
    @SerialName("smokeless") SMOKELESS,
    @SerialName("cigars") CIGARS
}
