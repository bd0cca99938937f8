package ru.gardador.api.room.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import ru.gardador.api.data.api.order.OrderFullInfo

@Dao
interface OrdersDao {

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insert(data: OrderFullInfo)

    /**
     * Each item goes through the single-item ABORT insert, so a duplicate id throws at that item.
     * Items before it stay inserted.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(items: List<OrderFullInfo>) {
        items.forEach {
            insert(it)
        }
    }

    @Query("SELECT * FROM list_orders")
    fun getAll(): List<OrderFullInfo>

    @Query("SELECT * FROM list_orders where id=:id limit 1")
    fun getById(id: Int): OrderFullInfo

    @Delete
    suspend fun remove(data: OrderFullInfo)

    @Query("delete from list_orders")
    suspend fun removeAll()
}
