/*
 * Ranks address suggestions against the typed query. Each item gets an integer score built from
 * distance bands, exact and substring matches, matches against transliterated forms of the query
 * and address, word-level matches and matches with apostrophes removed. Items are ordered by score
 * from highest to lowest, and by ascending distance within each score. One shared instance holds
 * the LocaleUtil used for the transliteration.
 */
package ru.gardador.design.utils

import ru.gardador.api.utils.ExceptionCatcher
import ru.gardador.api.utils.LocaleUtil
import ru.gardador.design.data.AddressSearchDataExt
import ru.gardador.design.data.SortSuggestAddress

class SortUtils private constructor() {

	private val localeUtil = LocaleUtil.getInstance()
	companion object {

		@Volatile
		private var instance: SortUtils? = null

		@JvmStatic
		fun getInstance() = instance ?: synchronized(this) {
			run {
				SortUtils()
					.also { instance = it }
			}
		}
	}

	fun sortItems(suggest: String, itemsToSort: List<AddressSearchDataExt>): List<SortSuggestAddress> {
		val itemsToSort2 = buildList<SortSuggestAddress>(10) {
			itemsToSort.forEach {
				add(SortSuggestAddress.from(it))
			}
		}
		return sortItemsInternal(suggest, itemsToSort2)
	}

	private fun sortItemsInternal(suggest: String, itemsToSort: List<SortSuggestAddress>): List<SortSuggestAddress> {
		// Only one trailing space is dropped, so "Lenina  " still ends with a space.
		val suggestTrim = if (suggest.lastOrNull() == ' ') {
			suggest.dropLast(1)
		} else {
			suggest
		}

		val itemsMutable = itemsToSort.toMutableList()
		// This pre-sort fixes the order that equal scores start from before the later stable sort.
		if (itemsMutable.size > 1) {
			itemsMutable.sortBy {
				it.distance // По расстоянию
			}
		}

		itemsMutable.indices.forEach {
			val item = itemsMutable[it]
			var scope = 0

			// Bands: up to 10000 adds 2, up to 70000 adds 1, and 100000 or more subtracts 1.
			// Exactly 10000 falls in both of the first bands and earns 3, while 70000 to 100000
			// adds nothing.
			if (item.distance in 0.0..10000.0) {
				scope += 2
			}
			if (item.distance in 10000.0..70000.0) {
				++scope
			}
			if (item.distance >= 100000) {
				--scope
			}

			val address = item.addressExt

			if (address.equals(suggestTrim, true)) {
				++scope
			}
			// With a 6-character query and a 10-character address the ratio is 0.6, so the address
			// earns one more point. An equal-length match gives 1.0 and earns no bonus.
			if (checkSuggest(address, suggestTrim)) { // Начинается с или содержит
				val shIne = 0.5f
				++scope
				try {
					val length = suggestTrim.length.toFloat()
					val length2 = address.length.toFloat()
					val scopeX =
						if (length > length2) length2 / length
						else length / length2
					if (scopeX >= shIne && scopeX < 1.0f) {
						++scope
					}
				} catch (e: Exception) {
					ExceptionCatcher.print(e)
				}
			}

			scope += checkTranslator(address, suggestTrim)

			if (localeUtil.containsEnInRu(address)) {
				val nameRu = localeUtil.translateToRu(address)
				if (nameRu.equals(suggestTrim, true)) {
					scope += 2
				}
				if (checkSuggest(nameRu, suggestTrim)) {
					++scope
				}
			}

			scope += checkSplit(address, suggestTrim)
			scope += checkDelimiter(address, suggestTrim)

			itemsMutable[it].scope = scope
		}

		// The stable sort keeps the distance order inside each score, but reversed() flips it. The
		// regrouping below restores ascending distance.
		val sorted = itemsMutable.sortedBy { it.scope }.reversed()

		// groupBy keeps first-appearance order, so this holds each distinct score once, from
		// highest to lowest.
		val usedScopes = mutableListOf<Int>().apply {
			sorted.groupBy { it.scope }.forEach { (k, _) ->
				add(k)
			}
		}

		return buildList<SortSuggestAddress> {
			usedScopes.forEach { scope ->
				addAll(sorted.filter { it.scope == scope }.sortedBy { it.distance })
			}
		}
	}

	/**
	 * @param address - Адрес с которым сравниваем
	 * @param suggest - Текущая строка поиска
	 */
	private fun checkTranslator(address: String, suggest: String): Int {

		var scope = 0

		// Each of the four translateToEn variants of the query can add up to 2: 1 for an exact
		// match and 1 for a substring match.
		val en1 = localeUtil.translateToEn(suggest)
		if (address.equals(en1, true)) {
			++scope
		}
		if (checkSuggest(address, en1)) {
			++scope
		}

		val en2 = localeUtil.translateToEn2(suggest)
		if (address.equals(en2, true)) {
			++scope
		}
		if (checkSuggest(address, en2)) {
			++scope
		}

		val en3 = localeUtil.translateToEn3(suggest)
		if (address.equals(en3, true)) {
			++scope
		}
		if (checkSuggest(address, en3)) {
			++scope
		}

		val en4 = localeUtil.translateToEn4(suggest)
		if (address.equals(en4, true)) {
			++scope
		}
		if (checkSuggest(address, en4)) {
			++scope
		}

		return scope
	}

	/**
	 * @param address - Адрес с которым сравниваем
	 * @param suggest - Текущая строка поиска
	 */
	private fun checkSplit(address: String, suggest: String): Int {

		var scope = 0

		try {
			// Both strings are split on hyphens and whitespace, and every word pair is compared.
			// Two shared words can therefore add up to 4.
			val regex = "(-|\\s)".toRegex()

			val split1 = regex.split(address, 0)
			val split2 = regex.split(suggest, 0)

			split1.forEach { str1 ->
				split2.forEach { str2 ->
					if (str1.equals(str2, true)) {
						++scope
					}
					if (checkSuggest(str1, str2)) {
						++scope
					}
				}
			}
		} catch (e: Exception) {
			ExceptionCatcher.print(e)
		}

		return scope
	}

	/**
	 * @param address - Адрес с которым сравниваем
	 * @param suggest - Текущая строка поиска
	 */
	private fun checkDelimiter(address: String, suggest: String): Int {

		var scope = 0

		try {
			val regexDelimiter = "(')".toRegex()

			// Only addresses containing an apostrophe get this bonus. The apostrophe is then
			// stripped from both strings before they are compared.
			if (!regexDelimiter.containsMatchIn(address)) return scope

			val address2 = address.replace(regexDelimiter, "")
			val suggest2 = suggest.replace(regexDelimiter, "")

			if (address2.equals(suggest2, true)) {
				++scope
			}

			if (checkSuggest(address2, suggest2)) {
				++scope
			}

			scope += checkTranslator(address2, suggest2)
		} catch (e: Exception) {
			ExceptionCatcher.print(e)
		}

		return scope
	}

	/**
	 * @param address - Адрес
	 * @param suggest - Текущая строка поиска
	 */
	private fun checkSuggest(address: String, suggest: String) =
		address.startsWith(suggest, true) || address.contains(suggest, true)
}
