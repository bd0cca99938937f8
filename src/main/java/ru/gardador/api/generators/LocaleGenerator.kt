package ru.gardador.api.generators

/**
 * Character tables for LocaleUtil: Russian letters to Latin (three spellings) and Latin letters to
 * Russian. Upper-case letters map to the capitalised value.
 */
object LocaleGenerator {

    private const val RU = "абвгдеёжзийклмнопрстуфхцчшщъыьэюя"

    /** Common transliteration: ж "zh", х "kh", ц "ts", щ "shch", й "y". */
    fun generateRu(): Map<String, String> = build(RU, listOf(
        "a", "b", "v", "g", "d", "e", "e", "zh", "z", "i", "y", "k", "l", "m", "n", "o", "p", "r", "s",
        "t", "u", "f", "kh", "ts", "ch", "sh", "shch", "", "y", "", "e", "yu", "ya"))

    /** Second spelling: х "h", ц "c", щ "sch", й "j", ё "yo", ю "ju", я "ja". */
    fun generateRu2(): Map<String, String> = build(RU, listOf(
        "a", "b", "v", "g", "d", "e", "yo", "zh", "z", "i", "j", "k", "l", "m", "n", "o", "p", "r", "s",
        "t", "u", "f", "h", "c", "ch", "sh", "sch", "", "y", "", "e", "ju", "ja"))

    /** Text typed in the Russian keyboard layout, read as the same keys in the Latin one. */
    fun generateRu3(): Map<String, String> = build(RU, listOf(
        "f", ",", "d", "u", "l", "t", "`", ";", "p", "b", "q", "r", "k", "v", "y", "j", "g", "h", "c",
        "n", "e", "a", "[", "w", "x", "i", "o", "]", "s", "m", "'", ".", "z"))

    /** Latin letters to the Russian letters that sound alike. */
    fun generateEn(): Map<String, String> = build("abcdefghijklmnopqrstuvwxyz", listOf(
        "а", "б", "ц", "д", "е", "ф", "г", "х", "и", "й", "к", "л", "м", "н", "о", "п", "к", "р", "с",
        "т", "у", "в", "в", "кс", "ы", "з"))

    private fun build(letters: String, values: List<String>): Map<String, String> {
        val map = HashMap<String, String>()
        letters.forEachIndexed { i, ch ->
            map[ch.toString()] = values[i]
            map[ch.uppercase()] = values[i].replaceFirstChar { it.uppercase() }
        }
        return map
    }
}
