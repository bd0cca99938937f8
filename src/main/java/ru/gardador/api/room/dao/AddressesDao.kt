/*
 * Declares Room access to the addresses table. The GeoPoint lookup converts the point with
 * toRoomData and delegates to the string query, so both overloads match the stored geoPoint
 * column.
 */
package ru.gardador.api.room.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import ru.gardador.api.data.GeoPoint
import ru.gardador.api.data.RoomAddress

@Dao
interface AddressesDao {

    /**
     * ABORT makes an insert fail when the row's key is already stored, instead of overwriting the
     * stored row.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insert(data: RoomAddress)

    @Query("SELECT * FROM addresses")
    fun getAll(): List<RoomAddress>

    fun getByPoint(point: GeoPoint): RoomAddress? = getByPoint(point.toRoomData())

    @Query("SELECT * FROM addresses WHERE geoPoint=:point LIMIT 1")
    fun getByPoint(point: String): RoomAddress?

    @Delete
    suspend fun remove(data: RoomAddress)

    @Query("delete from addresses")
    suspend fun removeAll()
}
