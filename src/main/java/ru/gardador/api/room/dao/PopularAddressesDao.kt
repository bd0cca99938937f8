/*
 * Declares Room access to the popular_addresses table. Lookups by GeoPoint or GlobalAddressData
 * convert their argument to a string and delegate to the matching string query. Inserts replace
 * stored rows that have the same key. Every member is marked deprecated.
 */
package ru.gardador.api.room.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import ru.gardador.api.data.GeoPoint
import ru.gardador.api.data.RoomPopularAddress
import ru.gardador.api.data.api.address.GlobalAddressData

@Dao
@Deprecated("Remove code")
interface PopularAddressesDao {

    /**
     * REPLACE overwrites a stored row with the same key, so inserting the same entry twice keeps
     * one row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    @Deprecated("Remove code")
    suspend fun insert(data: RoomPopularAddress)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    @Deprecated("Remove code")
    suspend fun insert(items: List<RoomPopularAddress>) {
        // The body inserts each item through the single-item insert, in list order; an empty list
        // inserts nothing.
        items.forEach {
            insert(it)
        }
    }

    @Query("SELECT * FROM popular_addresses")
    @Deprecated("Remove code")
    fun getAll(): List<RoomPopularAddress>

    /**
     * Deletes every row with this name, not only the first one.
     */
    @Query("DELETE FROM popular_addresses where name==:name")
    @Deprecated("Remove code")
    suspend fun removeByName(name: String)

    @Deprecated("Remove code")
    fun getByAddress(address: GlobalAddressData): RoomPopularAddress? = getByAddress(address.address)

    /**
     * LIMIT 1 returns a single row even when several share the address, and null when none
     * matches.
     */
    @Query("SELECT * FROM popular_addresses where address=:address limit 1")
    @Deprecated("Remove code")
    fun getByAddress(address: String): RoomPopularAddress?

    @Deprecated("Remove code")
    fun getByPoint(point: GeoPoint): RoomPopularAddress? = getByPoint(point.toRoomData())

    @Query("SELECT * FROM popular_addresses WHERE geoPoint=:point LIMIT 1")
    @Deprecated("Remove code")
    fun getByPoint(point: String): RoomPopularAddress?

    @Delete
    @Deprecated("Remove code")
    suspend fun remove(data: RoomPopularAddress)

    @Query("delete from popular_addresses")
    @Deprecated("Remove code")
    suspend fun removeAll()
}
