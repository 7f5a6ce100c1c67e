/*
 * Constants serialize under their own names, including the _id variants, so each name is its wire
 * value.
 */
package model

import kotlinx.serialization.Serializable

@Serializable
enum class SkipSignInMethod {
    google,
    google_id,
    facebook,
    facebook_id,
    apple,
    apple_id,
    password
}
