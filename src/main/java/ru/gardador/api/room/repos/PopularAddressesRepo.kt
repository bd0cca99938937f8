/*
 * Serves popular-address records from the Room database. Each method is a suspend wrapper that
 * switches to Dispatchers.IO and forwards to the matching PopularAddressesDao call, returning its
 * result unchanged. Callers can therefore call it from the main dispatcher without blocking.
 * Lookups by point and by address each have two overloads, and any handling of the typed arguments
 * happens in the DAO.
 */
package ru.gardador.api.room.repos

import javax.inject.Inject

import dagger.Module
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import ru.gardador.api.data.GeoPoint
import ru.gardador.api.data.RoomPopularAddress
import ru.gardador.api.data.api.address.GlobalAddressData
import ru.gardador.api.room.dao.PopularAddressesDao

@Deprecated("Remove code")
@Module
class PopularAddressesRepo @Inject constructor(
    private val popularAddressesDao: PopularAddressesDao,
) {
    @Deprecated("Remove code")
    suspend fun getAll(): List<RoomPopularAddress> = withContext(Dispatchers.IO) {
        popularAddressesDao.getAll()
    }

    @Deprecated("Remove code")
    suspend fun insert(data: RoomPopularAddress): Unit = withContext(Dispatchers.IO) {
        popularAddressesDao.insert(data)
    }

    @Deprecated("Remove code")
    suspend fun insert(items: List<RoomPopularAddress>): Unit = withContext(Dispatchers.IO) {
        popularAddressesDao.insert(items)
    }

    @Deprecated("Remove code")
    suspend fun getByPoint(point: String): RoomPopularAddress? = withContext(Dispatchers.IO) {
        popularAddressesDao.getByPoint(point)
    }

    @Deprecated("Remove code")
    suspend fun removeByName(name: String): Unit = withContext(Dispatchers.IO) {
        popularAddressesDao.removeByName(name)
    }

    @Deprecated("Remove code")
    suspend fun getByPoint(point: GeoPoint): RoomPopularAddress? = withContext(Dispatchers.IO) {
        popularAddressesDao.getByPoint(point)
    }

    @Deprecated("Remove code")
    suspend fun remove(data: RoomPopularAddress): Unit = withContext(Dispatchers.IO) {
        popularAddressesDao.remove(data)
    }

    @Deprecated("Remove code")
    suspend fun removeAll(): Unit = withContext(Dispatchers.IO) {
        popularAddressesDao.removeAll()
    }

    @Deprecated("Remove code")
    suspend fun getByAddress(address: String): RoomPopularAddress? = withContext(Dispatchers.IO) {
        popularAddressesDao.getByAddress(address)
    }

    @Deprecated("Remove code")
    suspend fun getByAddress(address: GlobalAddressData): RoomPopularAddress? =
        withContext(Dispatchers.IO) {
            popularAddressesDao.getByAddress(address)
        }
}
