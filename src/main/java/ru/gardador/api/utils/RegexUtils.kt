/*
 * Checks text against fixed patterns and strips parts of an address, all through one shared
 * instance from the companion object. Each pattern is compiled again on every call.
 */
package ru.gardador.api.utils

class RegexUtils private constructor() {
    fun checkEmail(input: String): Boolean {
        val EMAIL_ADDRESS = Regex("^[\\w\\.]+@([\\w-]+\\.)+[\\w-]{2,4}\$")
        return checkRegex(input, EMAIL_ADDRESS)
    }

    fun checkPhoneMask(input: String): Boolean {
        val PHONE_MASK = Regex("^\\+7 \\(\\d{3}\\) \\d{3} \\d{2} \\d{2}\$")
        return checkRegex(input, PHONE_MASK)
    }

    fun checkRegex(input: String, regex: Regex): Boolean {
        // A match anywhere counts, so an empty match counts as false; the email and phone patterns
        // are anchored to whole input, e.g. "+7 (912) 345 67 89" passes.
        val check = regex.find(input)?.value ?: ""
        return check.isNotEmpty()
    }

    fun checkInputNN(input: String): Boolean {
        val specialCharForName = Regex("(\\s|!|@|#|\\$|%|\\^|\\?|/|\\+|-)")
        // Strips whitespace and the listed symbols; "- @ " leaves nothing, so it returns false.
        val check = input.replace(specialCharForName, "")
        return check.isNotBlank()
    }

    fun correctAddress(address: String): String {
        val delimiterRegex = Regex("\\((Микрорайон|микрорайон|м-к|М-К|м-К).*\\)")
        // The greedy ".*" runs to the last ")" in the text, not the first.
        return address.replace(delimiterRegex, "")
    }

    companion object {
        @Volatile
        private var INSTANCE: RegexUtils? = null

        @JvmStatic
        fun getInstance(): RegexUtils = INSTANCE ?: synchronized(this) {
            // The instance is created lazily and cached in INSTANCE for later calls.
            RegexUtils().also { INSTANCE = it }
        }
        val instance: RegexUtils @JvmName("instance") get() = getInstance()
    }
}
