/*
 * Hashes a string with MD5 and returns the digest as lowercase hex, or the caller's default if
 * hashing throws.
 */
package ru.gardador.api.utils

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object EncryptionUtils {
    @JvmStatic
    internal fun md5(input: String, defaultValue: String): String {

        try {
            val md = MessageDigest.getInstance("MD5")
            val array = md.digest(input.toByteArray())
            val sb = StringBuilder()
            for (i in array.indices) {
                // Masking with 0xFF turns the signed byte into 0..255 and padStart keeps two
                // digits: byte -1 gives "ff" and byte 10 gives "0a", so the result is 32 chars.
                sb.append(
                    Integer.toHexString(
                        array[i]
                            .toInt() and 0xFF
                    )
                        .padStart(2, '0')
                )
            }
            return sb.toString()

        } catch (ex: NoSuchAlgorithmException) {
            ExceptionCatcher.print(ex)
        } catch (ex: Exception) {
            ExceptionCatcher.print(ex)
        }
        return defaultValue
    }
}
