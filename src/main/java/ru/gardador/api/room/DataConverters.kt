/*
 * Room type converters that store lists, geo points and order sub-objects as text columns. Most
 * pairs serialize with Gson to JSON and write an empty string for null. On read they return a
 * default (an empty list, a new object, null or Rating.DEFAULT) for missing input or when Gson
 * throws, and print the exception through ExceptionCatcher. Geo points use GeoPoint's own room
 * format instead. Each reader must accept what its writer produces, including the empty string.
 */
package ru.gardador.api.room

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlin.jvm.JvmStatic
import ru.gardador.api.data.GeoPoint
import ru.gardador.api.data.api.order.AddressFrom
import ru.gardador.api.data.api.order.AddressTo
import ru.gardador.api.data.api.order.Driver
import ru.gardador.api.data.api.order.Options
import ru.gardador.api.data.api.order.OrderReceipt
import ru.gardador.api.data.api.order.Rating
import ru.gardador.api.utils.ExceptionCatcher

object DataConverters {

	@TypeConverter
	@JvmStatic
	fun fromString(value: String?): List<String> {
		// Only null is caught here, and any other text goes to Gson. For example, the stored text
		// ["a","b"] reads back as a list of those two strings.
		if (value == null) {
			return emptyList()
		}

		try {
			// The anonymous TypeToken subclass keeps the generic element type at runtime, which
			// Gson needs to build a list of strings rather than raw objects.
			return Gson().fromJson(value,
					object : TypeToken<List<String?>?>() {}.type
			)
		} catch (ex: Exception) {
			ExceptionCatcher.print(ex)
			return emptyList()
		}
	}

	@TypeConverter
	@JvmStatic
	fun toString(value: List<String>?): String {

		if (value == null) {
			return ""
		}

		try {
			// Gson escapes each string, so a list holding "a,b" keeps one element and is not split
			// on the comma.
			return Gson().toJson(
					value,
					object : TypeToken<List<String>?>() {}.type
			)
		} catch (ex: Exception) {
			ExceptionCatcher.print(ex)
			return ""
		}
	}

	@TypeConverter
	@JvmStatic
	fun fromStringGeo(value: String?): GeoPoint {

		// Blank text yields a default GeoPoint without calling fromRoom.
		return if (value.isNullOrBlank()) {
			GeoPoint()
		} else {
			GeoPoint.fromRoom(value)
		}
	}

	@TypeConverter
	@JvmStatic
	fun toStringGeo(value: GeoPoint): String {

		return value.toRoomData()
	}

	@TypeConverter
	@JvmStatic
	fun toStringAddressFrom(value: AddressFrom?): String {

		if (value == null) {
			return ""
		}

		try {
			return Gson().toJson(
					value,
					object: TypeToken<AddressFrom?>() {}.type
			)
		} catch (ex: Exception) {
			ExceptionCatcher.print(ex)
			return ""
		}
	}

	@TypeConverter
	@JvmStatic
	fun fromStringAddressFrom(value: String?): AddressFrom {

		// Only null gets a fresh AddressFrom here; any other text, blank included, goes to Gson.
		if (value == null) {
			return AddressFrom()
		}

		try {
			return Gson().fromJson(
					value,
					object: TypeToken<AddressFrom>() {}.type
			)
		} catch (ex: Exception) {
			ExceptionCatcher.print(ex)
			return AddressFrom()
		}
	}

	@TypeConverter
	@JvmStatic
	fun toStringListAddressTo(value: List<AddressTo>?): String {

		if (value == null) {
			return ""
		}

		try {
			return Gson().toJson(
					value,
					object: TypeToken<List<AddressTo>>() {}.type
			)
		} catch (ex: Exception) {
			ExceptionCatcher.print(ex)
			return ""
		}
	}

	@TypeConverter
	@JvmStatic
	fun fromStringListAddressTo(value: String?): List<AddressTo> {

		// Blank text, such as the empty string written for a null list, reads back as an empty
		// list, so null and empty lists cannot be told apart after a round trip.
		if (value.isNullOrBlank()) {
			return emptyList()
		}

		try {
			return Gson().fromJson(
					value,
					object: TypeToken<List<AddressTo>>() {}.type
			)
		} catch (ex: Exception) {
			ExceptionCatcher.print(ex)
			return emptyList()
		}
	}

	@TypeConverter
	@JvmStatic
	fun toStringDriver(value: Driver?): String {

		if (value == null) {
			return ""
		}

		try {
			return Gson().toJson(
					value,
					object: TypeToken<Driver?>() {}.type
			)
		} catch (ex: Exception) {
			ExceptionCatcher.print(ex)
			return ""
		}
	}

	@TypeConverter
	@JvmStatic
	fun fromStringDriver(value: String?): Driver? {

		// Unlike most readers here, blank text gives null rather than a default object.
		if (value.isNullOrBlank()) {
			return null
		}

		try {
			return Gson().fromJson(
					value,
					object: TypeToken<Driver?>() {}.type
			)
		} catch (ex: Exception) {
			ExceptionCatcher.print(ex)
			return null
		}
	}

	@TypeConverter
	@JvmStatic
	fun toStringOptions(value: Options?): String {

		if (value == null) {
			return ""
		}

		try {
			return Gson().toJson(
					value,
					object: TypeToken<Options?>() {}.type
			)
		} catch (ex: Exception) {
			ExceptionCatcher.print(ex)
			return ""
		}
	}

	@TypeConverter
	@JvmStatic
	fun fromStringOptions(value: String?): Options? {

		if (value.isNullOrBlank()) {
			return null
		}

		try {
			return Gson().fromJson(
					value,
					object: TypeToken<Options?>() {}.type
			)
		} catch (ex: Exception) {
			ExceptionCatcher.print(ex)
			return null
		}
	}

	@TypeConverter
	@JvmStatic
	fun toStringListOrderReceipt(value: List<OrderReceipt>?): String {

		// An empty receipt list is also written as the empty string, not as [], and the reader
		// turns that back into an empty list.
		if (value.isNullOrEmpty()) {
			return ""
		}

		try {
			return Gson().toJson(
					value,
					object: TypeToken<List<OrderReceipt>>(){}.type
			)
		} catch (ex: Exception) {
			ExceptionCatcher.print(ex)
			return ""
		}
	}

	@TypeConverter
	@JvmStatic
	fun fromStringListOrderReceipt(value: String?): List<OrderReceipt> {

		if (value.isNullOrBlank()) {
			return emptyList()
		}

		try {
			return Gson().fromJson(
					value,
					object: TypeToken<List<OrderReceipt>>(){}.type
			)
		} catch (ex:Exception) {
			ExceptionCatcher.print(ex)
			return emptyList()
		}
	}

	@TypeConverter
	@JvmStatic
	fun toStringRating(value: Rating?): String {

		if (value == null) {
			return ""
		}

		try {
			return Gson().toJson(
					value,
					object: TypeToken<Rating?>() {}.type
			)
		} catch (ex: Exception) {
			ExceptionCatcher.print(ex)
			return ""
		}
	}

	@TypeConverter
	@JvmStatic
	fun fromStringRating(value: String?): Rating {

		if (value.isNullOrBlank()) {
			// Blank or unparsable rating text falls back to the shared Rating.DEFAULT.
			return Rating.DEFAULT
		}

		try {
			return Gson().fromJson(
					value,
					object: TypeToken<Rating?>() {}.type
			)
		} catch (ex: Exception) {
			ExceptionCatcher.print(ex)
			return Rating.DEFAULT
		}
	}
}
