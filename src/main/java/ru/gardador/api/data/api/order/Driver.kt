/*
 * Gson fills nullable private fields with driver data. Each one is exposed through a non-null
 * getter that supplies a default: empty strings, an empty GeoPoint for geopoint, and 0.0 for
 * rating. Getters recompute on every read, so nothing is cached. DEBUG also builds a fresh
 * instance on each access.
 */
package ru.gardador.api.data.api.order

import com.google.gson.annotations.SerializedName
import ru.gardador.api.data.GeoPoint

/**
 * Every parameter defaults to null, so any field may be absent. JvmOverloads generates the shorter
 * constructors for Java callers.
 */
data class Driver @JvmOverloads constructor(
    @SerializedName("add_number") private val _addNumber: String? = null,
    @SerializedName("auto_color") private val _autoColor: String? = null,
    @SerializedName("auto_name") private val _autoName: String? = null,
    @SerializedName("auto_number") private val _autoNumber: String? = null,
    @SerializedName("autopark_name") private val _autoparkName: String? = null,
    @SerializedName("geopoint") private val _geopoint: GeoPoint? = null,
    @SerializedName("last_name") private val _lastName: String? = null,
    @SerializedName("login") private val _login: String? = null,
    @SerializedName("name") private val _name: String? = null,
    @SerializedName("personal_photo") private val _personalPhoto: String? = null,
    @SerializedName("phone") private val _phone: String? = null,
    @SerializedName("rating") private val _rating: Double? = null
) {
    val addNumber: String
        get() = _addNumber ?: ""
    val autoColor: String
        get() = _autoColor ?: ""
    val autoName: String
        get() = _autoName ?: ""
    val autoNumber: String
        get() = fixAutoNumber()

    // Two-character numbers get a leading zero
    private fun fixAutoNumber(): String {
        val str = _autoNumber ?: ""
        // Blank includes whitespace-only values, which also give an empty string instead of being
        // padded.
        if (str.isBlank()) return ""
        // "77" becomes "077". Lengths other than 2, such as "7" or "777", are returned unchanged.
        return if (str.length == 2) "0$str"
        else str
    }

    val autoparkName: String
        get() = _autoparkName ?: ""
    val geopoint: GeoPoint
        get() = _geopoint ?: GeoPoint()
    val lastName: String
        get() = _lastName ?: ""
    val login: String
        get() = _login ?: ""
    val name: String
        get() = _name ?: ""
    val personalPhoto: String
        get() = _personalPhoto ?: ""
    val phone: String
        get() = _phone ?: ""
    /**
     * A missing rating reads as 0.0, which looks the same as a real zero.
     */
    val rating: Double
        get() = _rating ?: 0.0

    companion object{
        val DEBUG: Driver
            get() = Driver(
                _addNumber = "2334",
                _autoColor = "черный",
                _autoName = "Kia Rio",
                _autoNumber = "В760ТР777",
                _autoparkName = "LIDER",
                _geopoint = null,
                _lastName = "Иванов",
                _login = "+70000000000",
                _name = "Иван",
                _personalPhoto = "http://dev.example/upload/main/face_sample.jpeg",
                _phone = "70000000000",
                _rating = 4.9
            )
    }
}
