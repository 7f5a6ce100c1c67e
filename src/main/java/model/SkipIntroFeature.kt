/*
 * One title and subtitle pair from a custom introduction's feature list.
 */
package model

data class SkipIntroFeature(
    val title: String,
    val subtitle: String
)
