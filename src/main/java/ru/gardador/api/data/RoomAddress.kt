/*
 * Room entity for the addresses table that stores its point as a "lat&lon" string and turns itself
 * into the address shapes that IAddressTransformer asks for. Each converter rebuilds a GeoPoint
 * through GeoPoint.fromRoom, so a malformed string yields 0,0 instead of an error. from goes the
 * other way and replaces a null cityId with an empty string and null comments with an empty list.
 */
package ru.gardador.api.data

import androidx.room.Entity
import androidx.room.PrimaryKey
import ru.gardador.api.data.api.address.AddressData
import ru.gardador.api.data.api.address.AddressToFull
import ru.gardador.api.data.api.order.AddressFrom
import ru.gardador.api.data.api.order.AddressTo
import ru.gardador.api.interfaces.data.IAddressTransformer

@Entity(tableName = "addresses")
data class RoomAddress(
    var geoPoint: String, // latitude&longitude
    var cityName: String,
    var cityId: String,
    var address: String,
    var comments: List<String>
) : IAddressTransformer {

    /**
     * Left at 0 on new rows so that Room assigns the key on insert.
     */
    @PrimaryKey(autoGenerate = true)
    var id : Long = 0L

    override fun toAddressFrom(): AddressFrom {
        // Passes an empty comment; no converter here reads the stored comments list.
        return toAddressFrom("")
    }

    override fun toAddressFrom(comment: String): AddressFrom {
        val geoPoint1 = GeoPoint.fromRoom(geoPoint)
        return AddressFrom(address, cityName, comment, geoPoint1)
    }

    override fun toAddressTo(): AddressTo {
        val geoPoint1 = GeoPoint.fromRoom(geoPoint)
        return AddressTo(address, cityName, geoPoint1)
    }

    override fun toAddressToFull(): AddressToFull {
        return AddressToFull(GeoPoint.fromRoom(geoPoint), cityName, cityId, address, "")
    }

    override fun toAddressData(): AddressData {
        return AddressData(GeoPoint.fromRoom(geoPoint), address, cityName, cityId)
    }

    companion object {
        @JvmStatic
        fun from(data: AddressData) : RoomAddress {
            return RoomAddress(
                data.geoPoint.toRoomData(),
                data.cityName,
                data.cityId ?: "",
                data.address,
                data.comments ?: listOf()
            )
        }
    }
}
