/*
 * Maps numeric car-class codes to string and drawable resources, and orders price entries by a
 * fixed list of class codes. Strings are resolved here, while images are delegated to the car
 * configuration held by AppInitializer.
 */
package ru.gardador.design.utils

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import ru.gardador.api.data.api.PriceData
import ru.gardador.design.R
import ru.gardador.design.config.AppInitializer

object ImageUtils {

	const val CLASS_ECONOM = 1
	const val CLASS_COMFORT = 6
	const val CLASS_COMFORT_PLUS = 8
	const val CLASS_COMFORT_MINIVEN = 9
	const val CLASS_VIP = 3
	const val CLASS_VIP_PLUS = 7
	const val CLASS_BUSINESS = 2
	const val CLASS_CHILD_1 = 10
	const val CLASS_CHILD_2 = 21

	/**
	 * These two codes only have labels. They are not in sortIds, so sortItems places their entries
	 * after the ranked classes.
	 */
	private const val CLASS_FAVOURITE = 22
	private const val CLASS_URGENT = 23

	@StringRes
	fun classAutoToString(classAuto: Int): Int {
		return when (classAuto) {
			CLASS_ECONOM -> R.string.auto_economy
			CLASS_COMFORT -> R.string.auto_comfort
			CLASS_COMFORT_PLUS -> R.string.auto_comfort_plus
			CLASS_COMFORT_MINIVEN -> R.string.auto_minivan
			CLASS_VIP -> R.string.auto_vip
			CLASS_VIP_PLUS -> R.string.auto_vip_plus
			CLASS_BUSINESS -> R.string.auto_business
			CLASS_CHILD_1 -> R.string.auto_child
			CLASS_CHILD_2 -> R.string.auto_child

			CLASS_FAVOURITE -> R.string.auto_favorite
			CLASS_URGENT -> R.string.auto_urgent

			else -> R.string.auto_empty
		}
	}

	@DrawableRes
	@JvmStatic
	fun classAutoToImage(classAuto: Int): Int {
		// Reads AppInitializer.info at call time, so the app initializer must have set it up
		// before any image lookup.
		return AppInitializer.info.carConfig.classAutoToImage(classAuto)
	}

	@Composable
	fun classAutoToPainter(classAuto: Int): Painter {
		return painterResource(id = classAutoToImage(classAuto))
	}

	private val sortIds = listOf(
		CLASS_ECONOM,
		CLASS_COMFORT,
		CLASS_COMFORT_PLUS,
		CLASS_BUSINESS,
		CLASS_VIP,
		CLASS_VIP_PLUS,
		CLASS_COMFORT_MINIVEN
	)

	/**
	 * Takes the first item for each class code in sortIds order, then appends the remaining items
	 * in their original order. For example, classes [22, 6, 1] become [1, 6, 22].
	 */
	fun sortItems(items: List<PriceData>): List<PriceData> {
		if (items.isEmpty()) return emptyList()
		return mutableListOf<PriceData>().apply {
			sortIds.forEach {
				items.firstOrNull { item -> item.classAuto == it }?.let { item ->
					add(item)
				}
			}
			// Runs only when some items were not placed. It removes items equal to an already
			// placed entry and keeps the rest, including a second item of an already ranked class
			// when the two items are not equal.
			if (size != items.size) {
				val items2 = items.toMutableList()
				items2.removeAll(toSet<PriceData>())
				addAll(items2)
			}
		}
	}
}
