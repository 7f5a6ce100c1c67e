/*
 * Sealed, with custom as its only case, so the when in programName needs no else branch. Adding a
 * case makes that when fail to compile until it is handled.
 */
package model

/**
 * The introduction shown before onboarding. Its title names the program in the SDK's texts.
 */
sealed class SkipIntroType {
    class custom(
        val title: String,
        val features: List<SkipIntroFeature>,
        val text: String
    ) : SkipIntroType()

    val programName: String
        get() = when (this) {
            is custom -> title
        }

    /**
     * JvmName stops this function from clashing with the property's generated getProgramName
     * getter on the JVM.
     */
    @JvmName("programNameOf")
    fun getProgramName(): String = programName
}
