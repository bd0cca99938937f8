/*
 * Wraps AddressesDao so that every call runs on Dispatchers.IO through withContext. Each method
 * returns what the DAO returns, including null from getByPoint when no row matches.
 */
package ru.gardador.api.room.repos

import javax.inject.Inject

import dagger.Module
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import ru.gardador.api.data.GeoPoint
import ru.gardador.api.data.RoomAddress
import ru.gardador.api.room.dao.AddressesDao

@Module
class AddressesRepo @Inject constructor(
    private val addressesDao: AddressesDao,
) {

    /**
     * The DAO's getAll is not a suspend function, so switching to IO keeps the blocking query off
     * the caller's thread.
     */
    suspend fun getAll(): List<RoomAddress> = withContext(Dispatchers.IO) {
        return@withContext addressesDao.getAll()
    }

    suspend fun insert(data: RoomAddress) = withContext(Dispatchers.IO) {
        return@withContext addressesDao.insert(data)
    }

    suspend fun getByPoint(point: GeoPoint): RoomAddress? = withContext(Dispatchers.IO) {
        return@withContext addressesDao.getByPoint(point)
    }

    suspend fun getByPoint(point: String): RoomAddress? = withContext(Dispatchers.IO) {
        return@withContext addressesDao.getByPoint(point)
    }

    suspend fun remove(data: RoomAddress) = withContext(Dispatchers.IO) {
        return@withContext addressesDao.remove(data)
    }

    suspend fun removeAll() = withContext(Dispatchers.IO) {
        return@withContext addressesDao.removeAll()
    }
}
