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
     * All items are inserted together; an item whose id is already stored replaces the stored one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(items: List<OrderFullInfo>)

    @Query("SELECT * FROM list_orders")
    fun getAll(): List<OrderFullInfo>

    @Query("SELECT * FROM list_orders where id=:id limit 1")
    fun getById(id: Int): OrderFullInfo?

    @Delete
    suspend fun remove(data: OrderFullInfo)

    @Query("delete from list_orders")
    suspend fun removeAll()
}
