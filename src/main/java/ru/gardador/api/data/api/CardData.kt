/*
 * Maps a payment method from JSON via Gson into nullable private fields and exposes each one as a
 * non-null string, with a missing value becoming empty. isCard and cardIcon both classify by
 * paymentSystem. The companion supplies a cash entry and a fixed sample list.
 */
package ru.gardador.api.data.api

import com.google.gson.annotations.SerializedName
import ru.gardador.api.R

data class CardData(
    @SerializedName("id") private val _id: String?,
    @SerializedName("first_digits") private val _firstDigits: String?,
    @SerializedName("last_digits") private val _lastDigits: String?,
    @SerializedName("payment_system") private val _paymentSystem: String?,
) {

    val id: String
        get() {
            return _id ?: ""
        }

    val firstDigits: String
        get() {
            return _firstDigits ?: ""
        }

    val lastDigits: String
        get() {
            return _lastDigits ?: ""
        }

    val paymentSystem: String
        get() {
            return _paymentSystem ?: ""
        }

    fun printStr(): String {
        // Returns firstDigits alone; for CASH that is the label text, since its lastDigits is
        // empty.
        return firstDigits
    }


    fun isCard(): Boolean {
        // The match is exact and case-sensitive: only lowercase "cash", "work" or "corp" count as
        // non-cards, so "CASH" counts as a card here while getCardIcon still gives it the cash
        // icon.
        return !listOf("cash", "work", "corp").contains(paymentSystem)
    }

    val cardIcon: Int
        get() {
            return getCardIcon(paymentSystem)
        }

    companion object {

        @JvmStatic
        val CASH: CardData
            get() {
                // Builds a new instance on each access, so callers compare it by data-class
                // equality.
                return CardData("1", "Наличными", "", "cash")
            }

        @JvmStatic
        fun getCardIcon(paymentSystem: String): Int {
            // The system is lowercased first, so "VISA" maps to visa; an empty or unknown system
            // falls to the add-card icon.
            return when (paymentSystem.lowercase()) {
                "mir" -> R.drawable.mirpay
                "visa" -> R.drawable.visa
                "mastercard" -> R.drawable.icon_mastercard
                "cash" -> R.drawable.cash_green
                "work" -> R.drawable.work
                "corp" -> R.drawable.work
                else -> R.drawable.ic_baseline_add_card_24
            }
        }


        @JvmStatic
        val debugCards: List<CardData>
            get() {
                val result = mutableListOf<CardData>()
                result.add(CardData("1", "Наличными", "", "cash"))
                result.add(CardData("2", "777777", "4444", "mastercard"))
                result.add(CardData("3", "777777", "3333", "visa"))
                result.add(CardData("4", "777777", "2222", "mir"))
                result.add(CardData("5", "Example Company", "", "work"))
                return result
            }
    }
}
