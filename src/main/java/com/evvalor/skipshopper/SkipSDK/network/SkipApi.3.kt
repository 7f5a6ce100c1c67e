package com.evvalor.skipshopper.SkipSDK.network

import com.evvalor.skipshopper.SkipSDK.SkipSDKSettings
import com.evvalor.skipshopper.SkipSDK.di.SkipHttpClient
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import model.ShopperExistsResponseSkip
import model.ShopperSignupSendCodeRequestBody
import model.ShopperSignupVerifyCodeRequestBody

/**
 * Network calls that check whether a shopper exists, request a sign-up code and verify that code.
 */
class SkipApi : SkipApiInterface{

    private val httpClient = SkipHttpClient(skipApiKey = SkipSDKSettings.SKIP_API_KEY)

    override suspend fun checkIfShopperExists(
        email: String?,
        phoneNumber: String?
    ): ShopperExistsResponseSkip {
        // The query is a JSON object holding the non-blank email and/or phone number
        var query = "{"
        if(email != null && email.isNotBlank()){
            // JsonPrimitive renders the string quoted and escaped, so quotes or backslashes in the
            // email cannot break the JSON.
            query += "\"email\":${JsonPrimitive(email)}"
        }
        if(phoneNumber != null && phoneNumber.isNotBlank()){
            // A comma is needed only when an email entry comes first; otherwise the object would
            // begin with a stray comma.
            if(query.contains("email")){
                query += ","
            }
            query += "\"phone_number\":${JsonPrimitive(phoneNumber)}"
        }
        // With both inputs null or blank, the query sent is the empty object "{}".
        query += "}"
        return httpClient.client.get("${SkipSDKSettings.SKIP_BASE_ENDPOINT}/v1/signup/shopper/exist"){
            // The JSON text is sent as a single URL-encoded query parameter.
            parameter("query", query)
        }
    }

    override suspend fun requestCode(requestBody: ShopperSignupSendCodeRequestBody): JsonObject {
        return httpClient.client.post("${SkipSDKSettings.SKIP_BASE_ENDPOINT}/v1/signup/shopper/send_code"){
            body = requestBody
        }
    }

    override suspend fun verifySMSCode(verifyCodeRequestBody: ShopperSignupVerifyCodeRequestBody): JsonObject {
        return httpClient.client.post("${SkipSDKSettings.SKIP_BASE_ENDPOINT}/v1/signup/shopper/verify_code"){
            body = verifyCodeRequestBody
        }
    }

}
