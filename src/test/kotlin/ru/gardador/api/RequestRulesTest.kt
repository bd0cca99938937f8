/*
 * Checks two plain helpers with no Android runtime: the MD5 request sign from EncryptionUtils, and
 * the phone string extensions that reduce input to ten digits and format them with a prefix.
 */
package ru.gardador.api

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import ru.gardador.api.utils.EncryptionUtils

class RequestRulesTest {

    @Test
    fun signIsLowerHexMd5OfPhoneTimestampAndSecret() {
        // Pins the sign's form, lowercase hex, against a fixed digest of a fixed input.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", EncryptionUtils.md5("abc", ""))
        // Bytes below 0x10 keep their leading zero, so the sign is always 32 characters.
        val sign = EncryptionUtils.md5("9991234567" + 1700000000000L + "dev-secret", "")
        assertEquals(32, sign.length)
        assertTrue(sign.matches(Regex("[0-9a-f]{32}")))
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", EncryptionUtils.md5("", "x"))
    }

    @Test
    fun phonesAreReducedToTenDigitsAndShownWithPlusSeven() {
        // Everything but digits is dropped, along with the leading +7 or 8, so both spellings give
        // the same ten digits.
        assertEquals("9991234567", "+7 (999) 123-45-67".unparsePhone())
        assertEquals("9991234567", "8 999 123 45 67".unparsePhone())
        assertTrue("+7 (999) 123-45-67".isPhone())
        assertFalse("+7 (999) 123-45".isPhone())
        assertFalse(null.isPhone())

        // An eleven-digit 8 form loses the 8 and gets the default +7 prefix; the argument in the
        // next line swaps that prefix for 8.
        assertEquals("+7 (999) 123 45 67", "89991234567".parsePhone().toString())
        assertEquals("+7 (999) 123 45 67", "9991234567".parsePhone().toString())
        assertEquals("8 (999) 123 45 67", "+79991234567".parsePhone("8").toString())
        // Five digits are not a phone, so nothing is formatted.
        assertEquals("", "12345".parsePhone().toString())
    }
}
