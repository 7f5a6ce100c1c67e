/*
 * Converts between bytes and standard Base64 text, using the '+' and '/' alphabet with '='
 * padding. The String and ByteArray helpers convert through bytes and then call the two ByteArray
 * functions that do the work. Encoding packs up to three input bytes into a 24-bit int and reads
 * it out six bits at a time. Decoding reverses this through an inverse lookup table and skips
 * stray characters.
 */
package com.evvalor.skipshopper.SkipSDK.helpers

private const val BASE64_ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
/**
 * Holds the alphabet index for each byte value 0–255, or -1 for any character not in the alphabet,
 * '=' included.
 */
private val BASE64_INVERSE_ALPHABET     =
    IntArray(256) { BASE64_ALPHABET.indexOf(it.toChar()) }

fun String.encodeBase64(): String = String(encodeBase64ToByteArray())

fun String.encodeBase64ToByteArray(): ByteArray = encodeToByteArray().encodeBase64()
fun ByteArray.encodeBase64ToString(): String = String(encodeBase64())
fun String.decodeBase64(): String = String(decodeBase64ToByteArray())
fun String.decodeBase64ToByteArray(): ByteArray = encodeToByteArray().decodeBase64()
fun ByteArray.decodeBase64ToString(): String = String(decodeBase64())

fun ByteArray.encodeBase64(): ByteArray {
    val base64 = ArrayList<Byte>()
    var index = 0
    // Counts missing input bytes; it only becomes non-zero in the final group, because earlier
    // groups always have all three bytes.
    var pad = 0
    while (index < size) {
        var n = this[index].toPositiveInt() shl 16 and 0xffffff
        if ((index + 1) < size) {
            n = n or (this[index + 1].toPositiveInt() shl 8)
        } else {
            pad++
        }
        if ((index + 2) < size) {
            n = n or (this[index + 2].toPositiveInt())
        } else { pad++ }
        // Writes 4 - pad characters. For a lone trailing byte 0x4D, n is 0x4D0000 and pad is 2,
        // giving indexes 19 and 16 ("TQ"), then "==".
        for (i in pad..3) {
            base64 += BASE64_ALPHABET[n and 0x00fc0000 shr 18].code.toByte()
            n = n shl 6
        }
        index = index + 3
    }

    for (i in 0 until pad) {
        base64 += '='.code.toByte()
    }
    return base64.toByteArray()
}

fun ByteArray.decodeBase64(): ByteArray {
    val base64 = ArrayList<Byte>()
    var index = 0
    while (index < size) {
        // A non-alphabet character never starts a group; the else branch moves past it one byte at
        // a time.
        val c = BASE64_INVERSE_ALPHABET[this[index].toPositiveInt()]
        if (c != -1) {
            var n = BASE64_INVERSE_ALPHABET[this[index].toPositiveInt()] and 0xff shl 18
            var count = 0
            if (index + 1 < size) {
                if (BASE64_INVERSE_ALPHABET[this[index + 1].toPositiveInt()] != -1) {
                    n = n or (BASE64_INVERSE_ALPHABET[this[index + 1].toPositiveInt()] and 0xff shl 12)
                    count++
                }
            }
            if (index + 2 < size) {
                if (BASE64_INVERSE_ALPHABET[this[index + 2].toPositiveInt()] != -1) {
                    n = n or (BASE64_INVERSE_ALPHABET[this[index + 2].toPositiveInt()] and 0xff shl 6)
                    count++
                }
            }
            if (index + 3 < size) {
                if (BASE64_INVERSE_ALPHABET[this[index + 3].toPositiveInt()] != -1) {
                    n = n or (BASE64_INVERSE_ALPHABET[this[index + 3].toPositiveInt()] and 0xff)
                    count++
                }
            }
            // count is the number of valid characters after the first, which equals the bytes
            // produced: "TQ==" gives count 1 and outputs (19 shl 2) or (16 shr 4) = 77.
            for (i in count downTo 1) {
                base64 += ((n and 0x00ff0000).shr(16).toByte())
                n = n shl 8
            }
            index = index + 4
        } else {
            // Skip characters outside the alphabet one at a time
            index++
        }
    }
    return base64.toByteArray()
}

private fun Byte.toPositiveInt() = toInt() and 0xff
