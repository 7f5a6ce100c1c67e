/*
 * Chosen by the host in SkipSDKConfig; the tests here always pass production.
 */
package model

enum class SkipSDKEnvironment {
    production,
    staging
}
