/*
 * The SDK's global settings. config and the root activity are set at launch and read by the
 * screens. Every address getter reads the system properties again on each use, so setting
 * skip.baseUrl moves the API, card, socket and document addresses together on their next read.
 */
package com.evvalor.skipshopper.SkipSDK

import androidx.appcompat.app.AppCompatActivity
import com.evvalor.skipshopper.SkipSDK.helpers.Platform
import java.lang.ref.WeakReference
import model.SkipSDKConfig
import model.SkipSDKLaunchType

/**
 * The launch configuration and the addresses of the services the SDK talks to. The addresses are
 * read from the system property skip.baseUrl on every use, so a run or a test can point the SDK
 * at its own server.
 */
object SkipSDKSettings {

    /**
     * Names of the JVM system properties that point the SDK elsewhere; the defaults below apply
     * when they are unset.
     */
    private const val BASE_URL_PROPERTY = "skip.baseUrl"
    private const val API_KEY_PROPERTY = "skip.apiKey"
    /**
     * The socket endpoint comes from this base by replaceFirst, which turns the leading "http"
     * into "ws" (and "https" into "wss"), keeps host and port, and appends "/socket/websocket".
     */
    private const val DEFAULT_BASE_URL = "http://127.0.0.1:8080"
    private const val DEFAULT_DOCS_BASE_URL = "https://storage.googleapis.com"

    /**
     * Set by SkipUISDK.launchSkip before the SDK screen opens.
     */
    lateinit var config: SkipSDKConfig

    /**
     * Held weakly so these settings do not keep a destroyed activity alive; rootView turns null
     * once the activity is collected.
     */
    private var rootViewReference: WeakReference<AppCompatActivity>? = null

    /**
     * The activity hosting the SDK screens, handed to the host's payment input callback.
     */
    val rootView: AppCompatActivity?
        get() = rootViewReference?.get()

    fun setRootView(activity: AppCompatActivity) {
        rootViewReference = WeakReference(activity)
    }

    /**
     * Skip backend, without a trailing slash.
     */
    val SKIP_BASE_ENDPOINT: String
        get() = System.getProperty(BASE_URL_PROPERTY) ?: DEFAULT_BASE_URL

    /**
     * Card tokenizing service, with a trailing slash.
     */
    val CARD_SECURE_BASE_URL: String
        get() = "$SKIP_BASE_ENDPOINT/"

    /**
     * Host of the public documents (category images, tobacco lists), without a trailing slash.
     */
    val SKIP_DOCS_BASE_URL: String
        get() = System.getProperty(BASE_URL_PROPERTY) ?: DEFAULT_DOCS_BASE_URL

    /**
     * Empty when skip.apiKey is unset; SkipHttpClient then sends no API key header.
     */
    val SKIP_API_KEY: String
        get() = System.getProperty(API_KEY_PROPERTY) ?: ""

    /**
     * The Skip backend's Phoenix socket, beside its API: ws (or wss) on the same host.
     */
    val SKIP_SOCKET_ENDPOINT: String
        get() = SKIP_BASE_ENDPOINT.replaceFirst("http", "ws") + "/socket/websocket"

    /**
     * The shopper's channel is this prefix and the shopper's customer id; the backend pushes
     * each changed cart on it as the cart event.
     */
    const val SHOPPER_SOCKET_TOPIC = "shopper:"
    /**
     * For customer id 42 the channel is "shopper:42".
     */
    const val CART_SOCKET_EVENT = "cart_updated"

    /**
     * True when the launch shows the stores map, so there is a map to go back to; a launch for one
     * store goes straight to its cart.
     */
    val showNearbyStores: Boolean
        get() = config.launchType !is SkipSDKLaunchType.store

    fun isSDKApplication(): Boolean = Platform.isSDKApplication()
}
