/*
 * Room entity for the popular_addresses table that keeps the server-returned point next to the
 * originally saved one. toAddressData exposes only the server point, together with address, city
 * and name.
 */
package ru.gardador.api.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import ru.gardador.api.data.api.address.AddressData
import ru.gardador.api.data.api.address.GlobalAddressData

/**
 * @param geoPoint Широта и долгота возврата адреса сервером
 * @param savedGeo Родная загруженная широта и долгота, сохраненная изначально
 * */
@Entity(tableName = "popular_addresses")
data class RoomPopularAddress(
    val geoPoint: GeoPoint,
    val address: String,
    val cityName: String,
    val cityId: String,
    val name: String = "",
    @ColumnInfo(name = "saved_geo")
    val savedGeo: GeoPoint
) {

    @PrimaryKey(autoGenerate = true)
    var id: Long = 0L

    fun toAddressData() = AddressData(
        geoPoint,
        address,
        cityName,
        cityId,
        name
    )

    override fun toString(): String {
        return "RoomPopularAddress(geoPoint=$geoPoint, address=$address, cityName=$cityName, cityId=$cityId, name=$name, savedGeo=$savedGeo)"
    }

    companion object {
        @JvmStatic
        @JvmOverloads
        fun from(
            data: GlobalAddressData,
            savedGeo: GeoPoint?,
            id: Long? = null
        ): RoomPopularAddress {
            // A null savedGeo falls back to the server point, so both columns then hold the same
            // coordinates; a null cityId or name becomes an empty string.
            val roomAddress = RoomPopularAddress(
                data.geoPoint,
                data.address,
                data.cityName,
                data.cityId ?: "",
                data.name ?: "",
                savedGeo ?: data.geoPoint
            )
            // Without an id the key stays 0 and Room generates one; passing an id gives the row an
            // existing key.
            if (id != null) {
                roomAddress.id = id
            }
            return roomAddress
        }
    }

}
