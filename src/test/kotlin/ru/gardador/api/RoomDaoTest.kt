/*
 * Exercises the Room DAOs on an in-memory AppDatabase that each test instance builds and close()
 * shuts after the test. Addresses, popular addresses and orders are written, then read back
 * through lookups by point, address, name and id. The last test writes a version 1 database.db by
 * hand and opens it through RoomUtils, the way the app does. Room's migrations must then bring it
 * to the current entities.
 */
package ru.gardador.api

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.room.Room
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import ru.gardador.api.data.GeoPoint
import ru.gardador.api.data.RoomAddress
import ru.gardador.api.data.RoomPopularAddress
import ru.gardador.api.data.api.address.AddressData
import ru.gardador.api.data.api.order.OrderFullInfo
import ru.gardador.api.room.AppDatabase
import ru.gardador.api.utils.modules.RoomUtils

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class RoomDaoTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * The DAO calls run on the test thread inside runBlocking, which Room refuses unless
     * main-thread queries are allowed.
     */
    private val db = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).allowMainThreadQueries().build()

    @After
    fun close() = db.close()

    @Test
    fun addressesAreFoundByTheirPoint() = runBlocking {
        val dao = db.addressesDao()
        val point = GeoPoint(47.21f, 38.92f)
        // Comments are set after from(), so reading them back shows that the list is stored with
        // the address.
        dao.insert(RoomAddress.from(AddressData(point, "Петровская, 1", "Таганрог", "7")).apply { comments = listOf("у входа") })
        dao.insert(RoomAddress.from(AddressData(GeoPoint(47.2f, 38.9f), "Ленина, 5", "Таганрог", "7")))

        assertEquals(2, dao.getAll().size)
        // The exact point picks the first address and not the nearby second one.
        val found = dao.getByPoint(point)!!
        assertEquals("Петровская, 1", found.address)
        assertEquals(listOf("у входа"), found.comments)
        dao.remove(found)
        assertEquals(listOf("Ленина, 5"), dao.getAll().map { it.address })
    }

    @Test
    fun popularAddressesKeepTheirSavedPointAndGoByName() = runBlocking {
        val dao = db.popularAddressesDao()
        val saved = GeoPoint(47.0f, 38.0f)
        // Both rows share one savedGeo, which must come back unchanged from the lookup by address.
        dao.insert(listOf(
            RoomPopularAddress(GeoPoint(47.21f, 38.92f), "Петровская, 1", "Таганрог", "7", "Дом", saved),
            RoomPopularAddress(GeoPoint(47.2f, 38.9f), "Ленина, 5", "Таганрог", "7", "Работа", saved)))

        assertEquals(saved, dao.getByAddress("Ленина, 5")?.savedGeo)
        // Deletes by the name field, so removing Дом leaves only Работа.
        dao.removeByName("Дом")
        assertEquals(listOf("Работа"), dao.getAll().map { it.name })
        dao.remove(dao.getAll().single())
        assertTrue(dao.getAll().isEmpty())
    }

    @Test
    fun ordersStoreTheirNestedPartsAsText() = runBlocking {
        val dao = db.ordersDao()
        // DEBUG supplies a filled order whose nested driver, addresses and rating are the parts
        // compared after the read.
        val order = OrderFullInfo.DEBUG
        dao.insert(order)

        val read = dao.getById(order.id)!!
        assertEquals(order.driver.name, read.driver.name)
        assertEquals(order.addressTo.map { it.address }, read.addressTo.map { it.address })
        assertEquals(order.addressFrom.comment, read.addressFrom.comment)
        assertEquals(order.rating.rated, read.rating.rated)
        assertEquals(order.priceClient, read.priceClient)
        dao.removeAll()
        assertNull(dao.getAll().firstOrNull())
    }

    @Test
    fun aVersionOneDatabaseIsMigratedToTheEntities() = runBlocking {
        // database.db is the file the app's singleton opens, so the table written here is what the
        // migrations meet.
        val file = context.getDatabasePath("database.db").apply { parentFile?.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use {
            // The version 1 table has no comments column, and it keeps the point as one text value
            // with its two numbers joined by &.
            it.execSQL("CREATE TABLE addresses (geoPoint TEXT NOT NULL, cityName TEXT NOT NULL, cityId TEXT NOT NULL, " +
                    "address TEXT NOT NULL, id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)")
            it.execSQL("INSERT INTO addresses (geoPoint, cityName, cityId, address) VALUES (?, ?, ?, ?)",
                arrayOf("47.21&38.92", "Таганрог", "7", "Петровская, 1"))
            // Marks the file as version 1, so Room opens it as an old database to migrate rather
            // than a new one.
            it.version = 1
        }

        // The app's own path: the database.db singleton with its migrations, read through the repos.
        val room = RoomUtils.newInstance(context)
        val old = room.addressesRepo.getAll().single()
        assertEquals("Петровская, 1", old.address)
        // The migrated row reads back with an empty comments list, and the orders table is present
        // though empty.
        assertTrue(old.comments.isEmpty())
        assertTrue(room.ordersRepo.getAll().isEmpty())
        // Closes the singleton that RoomUtils opened, so the file is not left open after the test.
        AppDatabase.getDatabase(context).close()
    }
}
