package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The order-complete celebration; colors are color strings such as "#FF0000".
 */
@Serializable
data class SkipConfetti(
    val text: String,
    @SerialName("font_color")
    val fontColor: String,
    val colors: List<String>,
    @SerialName("show_confetti")
    val showConfetti: Boolean,
    @SerialName("text_color")
    val textColor: String,
    val url: String,
    @SerialName("dark_theme")
    val darkTheme: Boolean = false
)
