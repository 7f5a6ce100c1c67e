/*
 * Four permission states kept in code; unlike most models here, it has no serializer.
 */
package model

enum class PermissionStatusSkip {
    DEFAULT,
    GRANTED,
    DENIED,
    DENIED_ALWAYS
}
