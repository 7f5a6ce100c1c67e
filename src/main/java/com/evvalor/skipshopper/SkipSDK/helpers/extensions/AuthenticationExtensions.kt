/*
 * Helpers on the stored authentication. One decides from the expiration whether the token needs a
 * refresh, and the other builds the request that gets the new token.
 */
package com.evvalor.skipshopper.SkipSDK.helpers.extensions

import com.evvalor.skipsdk_ui.realm.RealmMigrationToSQLDelight
import io.ktor.client.request.HttpRequestBuilder
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import model.SkipAuthentication
import kotlin.time.Duration.Companion.seconds

/**
 * A token this close to its expiration is refreshed already.
 */
private val EXPIRATION_MARGIN = 60.seconds

/**
 * The sign-in request that gets a new token with the stored refresh token.
 */
val SkipAuthentication.refreshTokenRequest: HttpRequestBuilder
    get() = RealmMigrationToSQLDelight.getRefreshTokenRequest(signInMethod = signInMethod, refreshToken = refreshToken)

/**
 * expiration is an ISO-8601 instant or epoch seconds; one that cannot be read counts as expired.
 */
fun SkipAuthentication.tokenIsExpired(): Boolean {
    val expiresAt = expiration.toLongOrNull()?.let { Instant.fromEpochSeconds(it) }
        ?: try {
            Instant.parse(expiration)
        } catch (e: Exception) {
            return true
        }
    // A token expiring 30 seconds from now already counts as expired, because the 60-second margin
    // is taken off first.
    return expiresAt - EXPIRATION_MARGIN <= Clock.System.now()
}
