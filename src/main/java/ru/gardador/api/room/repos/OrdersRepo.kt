/*
 * Wraps each OrdersDao call in withContext(Dispatchers.IO), so callers can use these suspending
 * methods from any coroutine without blocking their own thread; Dagger injects the DAO through the
 * constructor.
 */
package ru.gardador.api.room.repos

import dagger.Module
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.gardador.api.data.api.order.OrderFullInfo
import ru.gardador.api.room.dao.OrdersDao

@Module
class OrdersRepo @Inject constructor(private val ordersDao: OrdersDao) {

    suspend fun getAll() = withContext(Dispatchers.IO) { ordersDao.getAll() }

    suspend fun insert(data: OrderFullInfo): Unit = withContext(Dispatchers.IO) {
        ordersDao.insert(data)
    }

    /**
     * A null id skips the DAO query entirely and returns null.
     */
    suspend fun getById(id: Int?) = withContext(Dispatchers.IO) { id?.let { ordersDao.getById(it) } }

    suspend fun remove(data: OrderFullInfo): Unit = withContext(Dispatchers.IO) {
        ordersDao.remove(data)
    }

    suspend fun removeAll(): Unit = withContext(Dispatchers.IO) {
        ordersDao.removeAll()
    }

}
