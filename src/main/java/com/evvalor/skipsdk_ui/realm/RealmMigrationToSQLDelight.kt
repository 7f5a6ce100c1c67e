/*
 * Moves a shopper from an old Realm database into the SDK's newer local store. initializeRealm
 * opens the Realm file at schema version 3, and realmMigration upgrades older files step by step.
 * It then reads the first stored SkipUser and POSTs its refresh token to a login endpoint picked
 * by its sign-in method. The response goes to updateLocalShopper, and the Realm users are deleted.
 * The private helpers choose the URL and body by sign-in method, and password users' credentials
 * come from their base64-encoded token.
 */
package com.evvalor.skipsdk_ui.realm

import android.content.Context

import com.evvalor.skipsdk.Model.SkipUser
import com.evvalor.skipshopper.SkipSDK.SkipSDKSettings
import com.evvalor.skipshopper.SkipSDK.helpers.decodeBase64

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.request
import io.ktor.client.request.url
import io.ktor.http.HttpMethod
import io.realm.FieldAttribute
import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.RealmMigration
import io.realm.annotations.RealmModule

import kotlinx.coroutines.runBlocking

import com.evvalor.skipshopper.SkipSDK.SDKFunctions.updateLocalShopper
import com.evvalor.skipshopper.SkipSDK.SkipSDK
import com.evvalor.skipshopper.SkipSDK.di.SkipHttpClient

import model.SkipShopperLoginResponse
import model.SkipSignInMethod

object RealmMigrationToSQLDelight {

    /**
     * Passed to the configuration's modules(); allClasses pulls in every Realm model class of this
     * library without listing each.
     */
    @RealmModule(library = true, allClasses = true)
    class AllSkipSDKRealmModules

    /**
     * Holds the instance opened by initializeRealm and is null until that call.
     */
    var realm: Realm? = null

    /**
     * Each block bumps the local version so one run walks an old file through every later step. A
     * file at version 0 runs the 0, 1 and 2 blocks in that order, one at 2 runs only the last, and
     * one at 3 runs none.
     */
    val realmMigration: RealmMigration = RealmMigration { realm, oldVersion, newVersion ->
        val schema = realm.schema
        var version = oldVersion.toInt()

        if (version == 0) {
            // A missing PaymentMethod class makes the !! throw; the empty catch swallows it and
            // the version still advances.
            try {
                schema.get("PaymentMethod")!!.addField(
                    "verified",
                    Boolean::class.javaPrimitiveType
                )
            } catch (e: Exception) {

            }
            version++
        }

        if (version == 1) {
            try {
                // The wrapper class must exist before SkipUser links to it below; if creating
                // either class fails, the null checks skip the link.
                schema.create("SkipAuthTokenWrapper")
                    .addField("jwtToken", String::class.java)
                    .addField("email", String::class.java)
                    .addField("password", String::class.java)
                    .addField("token", String::class.java)
            } catch (e: Exception) {
                print("REALM MIGRATION: ${e.message}")
            }

            try {
                schema.create("SkipUser")
                    .addField("jwt", String::class.java, FieldAttribute.REQUIRED)
                    .addField("id", String::class.java, FieldAttribute.REQUIRED)
                    .addPrimaryKey("id")
                    .addField("firstName", String::class.java, FieldAttribute.REQUIRED)
                    .addField("lastName", String::class.java, FieldAttribute.REQUIRED)
                    .addField("email", String::class.java, FieldAttribute.REQUIRED)
                    .addField("phoneNumber", String::class.java, FieldAttribute.REQUIRED)
                    .addField("referralCode", String::class.java, FieldAttribute.REQUIRED)
                    .addField("signInMethod", String::class.java, FieldAttribute.REQUIRED)
                    .addRealmListField("signInMethods", String::class.java)
                    .addField("skipBalance", Double::class.javaPrimitiveType)
                    .addField("avatarURL", String::class.java)
                    .addField("birthday", String::class.java)
                    .addField("signInTypeString", String::class.java)
                    .addField("tester", Boolean::class.javaPrimitiveType)
                    .addField("refreshToken", String::class.java, FieldAttribute.REQUIRED)
                    .addField("lastCartID", Int::class.javaPrimitiveType)

                schema.get("SkipAuthTokenWrapper")?.let {
                    schema.get("SkipUser")?.let { skipUser ->
                        skipUser.addRealmObjectField("token", it)
                    }
                }
            } catch (e: Exception) {
                print("REALM MIGRATION: ${e.message}")
            }

            version++
        }

        // This step has no try, so a failure here aborts the migration and the getInstance call
        // that triggered it.
        if (version == 2) {
            schema.create("ZiplinePaymentMethodSkip")
                .addField("description", String::class.java, FieldAttribute.REQUIRED)
                .addField("email", String::class.java, FieldAttribute.REQUIRED)
                .addField("id", Int::class.javaPrimitiveType, FieldAttribute.REQUIRED)
                .addPrimaryKey("id")
                .addField("retailerId", Int::class.javaPrimitiveType, FieldAttribute.REQUIRED)
                .addField("pin", String::class.java, FieldAttribute.REQUIRED)
        }
    }

    fun initializeRealm(context: Context) {
        Realm.init(context)
        // With schemaVersion 3, Realm runs realmMigration on any file stored at a lower version
        // before returning the instance.
        realm = Realm.getInstance(
            RealmConfiguration.Builder()
                .name("library.evvalor.realm")
                .schemaVersion(3)
                .migration(realmMigration)
                .modules(AllSkipSDKRealmModules())
                .build()
        )

        // A stored user is signed in again and moved over to the new local store, leaving the old
        // one. One with no sign-in type can't be; if the sign-in fails (offline, refused) the app
        // starts signed out and the next launch tries again.
        val skipUser = realm?.where(SkipUser::class.java)?.findAll()?.firstOrNull()
        skipUser?.let {
            // The stored type is lowercased to match the enum constant names, so "Google_ID"
            // becomes google_id. A null type returns from initializeRealm before any network call.
            val signInMethod = SkipSignInMethod.valueOf(it.signInTypeString?.lowercase() ?: return)
            // Holds the calling thread until the sign-in request and local update finish.
            runBlocking {
                try {
                    // The request is built inside the try, so a password token that fails to
                    // decode or split is caught and printed like a network error.
                    val response = SkipHttpClient().client.request<SkipShopperLoginResponse>(
                        getRefreshTokenRequest(
                            signInMethod = signInMethod,
                            refreshToken = skipUser.refreshToken
                        )
                    )

                    SkipSDK.updateLocalShopper(
                        response,
                        skipUser.refreshToken,
                        signInMethod
                    )
                    // Reached only when the request and updateLocalShopper both completed without
                    // throwing.
                    realm?.executeTransaction { r -> r.delete(SkipUser::class.java) }
                } catch (e: Exception) {
                    print("REALM MIGRATION: ${e.message}")
                }
            }
        }


    }

    private fun getRefreshTokenUrl(signInMethod: SkipSignInMethod): String {
        return when (signInMethod) {
            // The when must cover every SkipSignInMethod constant, so a new constant needs a
            // branch here and in the body builder below. Each provider and its _id variant share
            // one endpoint.
            SkipSignInMethod.google, SkipSignInMethod.google_id -> "${SkipSDKSettings.SKIP_BASE_ENDPOINT}/v1/login/google"
            SkipSignInMethod.facebook, SkipSignInMethod.facebook_id -> "${SkipSDKSettings.SKIP_BASE_ENDPOINT}/v1/login/facebook"
            SkipSignInMethod.apple, SkipSignInMethod.apple_id -> "${SkipSDKSettings.SKIP_BASE_ENDPOINT}/v1/login/apple"
            SkipSignInMethod.password -> "${SkipSDKSettings.SKIP_BASE_ENDPOINT}/v1/login/skip"
        }
    }

    fun getRefreshTokenRequest(
        signInMethod: SkipSignInMethod,
        refreshToken: String,
    ): HttpRequestBuilder {
        // Sends a POST with JSON Accept and Content-Type headers; the body map carries the token
        // under a provider-specific key.
        return HttpRequestBuilder().apply {
            url(getRefreshTokenUrl(signInMethod))
            method = HttpMethod.Post
            body = getRefreshTokenRequestBody(signInMethod = signInMethod, refreshToken = refreshToken)
            this.header("Accept", "application/json")
            this.header("Content-Type", "application/json")
        }
    }

    private fun getRefreshTokenRequestBody(
        signInMethod: SkipSignInMethod,
        refreshToken: String,
    ): HashMap<String, String> {
        return when (signInMethod) {
            SkipSignInMethod.google, SkipSignInMethod.google_id -> hashMapOf(Pair("google_token", refreshToken))
            SkipSignInMethod.facebook, SkipSignInMethod.facebook_id -> hashMapOf(Pair("facebook_token", refreshToken))
            SkipSignInMethod.apple, SkipSignInMethod.apple_id -> hashMapOf(Pair("apple_token", refreshToken))
            // Password users send credentials instead of a token, both taken from the same refresh
            // token.
            SkipSignInMethod.password -> hashMapOf(
                Pair("email", getEmailFromRefreshToken(refreshToken)),
                Pair("password", getPasswordFromRefreshToken(refreshToken))
            )
        }
    }

    private fun getPasswordFromRefreshToken(refreshToken: String): String {
        return refreshToken.decodeBase64().split(":", limit = 2)[1]
    }

    private fun getEmailFromRefreshToken(refreshToken: String): String {
        return refreshToken.decodeBase64().split(":")[0]
    }
}
