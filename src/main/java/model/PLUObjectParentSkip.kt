package model

import android.os.Parcelable
import com.evvalor.skipshopper.SkipSDK.helper.capitalizeWords
import kotlinx.serialization.Serializable
import java.util.Locale

@Serializable
abstract class PLUObjectParentSkip: Parcelable {
    abstract val description: String

    /**
     * Keeps the text after the last underscore, with spaces around underscores dropped. With no
     * underscore, the whole description is used. "FRUIT _ GREEN APPLE" becomes "green apple"
     * before capitalizing.
     */
    val displayName: String
        get() {
            // Access last from the array of descriptions split at underscores
            val lastString = description.split("\\s*_\\s*".toRegex()).last()

            // Convert all uppercase characters to lowercase
            val lowercasedString = lastString.lowercase(Locale.getDefault())

            // Capitalize each word (Apple, Mango, Grape)
            return lowercasedString.capitalizeWords()
        }


}
