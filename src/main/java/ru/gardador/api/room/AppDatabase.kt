/*
 * Defines the Room database for saved addresses, popular addresses and cached orders, and hands
 * out one shared instance. getDatabase builds it on the first call under a lock and registers
 * every schema step from version 1 to 6, so Room can chain them on an older file. For example, a
 * version 3 file runs 3 to 4, then 4 to 5, then 5 to 6. Room's generated subclass implements the
 * DAO getters, and DataConverters turns the entities' nested objects into text columns.
 */
package ru.gardador.api.room

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import kotlin.jvm.JvmStatic
import ru.gardador.api.data.RoomAddress
import ru.gardador.api.data.RoomPopularAddress
import ru.gardador.api.data.api.order.OrderFullInfo
import ru.gardador.api.room.dao.AddressesDao
import ru.gardador.api.room.dao.OrdersDao
import ru.gardador.api.room.dao.PopularAddressesDao

@Database(
		entities = [
			RoomAddress::class,
			RoomPopularAddress::class,
			OrderFullInfo::class
		],
		version = 6,
)
@TypeConverters(
		DataConverters::class
)
abstract class AppDatabase: RoomDatabase() {

	abstract fun addressesDao(): AddressesDao

	abstract fun ordersDao(): OrdersDao

	abstract fun popularAddressesDao(): PopularAddressesDao

	companion object {

		/**
		 * Volatile, so a thread that skips the lock still sees an instance that another thread
		 * built and published.
		 */
		@Volatile private var INSTANCE: AppDatabase? = null

		private val MIGRATION_1_2 = object: Migration(1,2) {
			override fun migrate(db: SupportSQLiteDatabase) {

				// A NOT NULL column needs a DEFAULT here, so rows that already exist get an empty
				// comment.
				db.execSQL("ALTER TABLE 'addresses' ADD COLUMN 'comments' TEXT NOT NULL DEFAULT ''")
			}
		}

		private val MIGRATION_2_3 = object: Migration(2, 3) {
			override fun migrate(db: SupportSQLiteDatabase) {

				db.execSQL("CREATE TABLE IF NOT EXISTS `popular_addresses` " +
								"(`id` INTEGER NOT NULL," +
								"`geoPoint` TEXT NOT NULL," +
								"`address` TEXT NOT NULL," +
								"`cityName` TEXT NOT NULL," +
								"`cityId` TEXT NOT NULL," +
								"`name` TEXT NOT NULL," +
								"PRIMARY KEY(`id`))")
			}
		}

		private val MIGRATION_3_4 = object: Migration(3 , 4) {
			override fun migrate(db: SupportSQLiteDatabase) {

				db.execSQL("ALTER TABLE `popular_addresses` ADD COLUMN `saved_geo` TEXT NOT NULL DEFAULT ''")
			}
		}

		// 5 версия
		private val MIGRATION_4_5 = object: Migration(4, 5) {
			override fun migrate(db: SupportSQLiteDatabase) {

				db.execSQL("CREATE TABLE IF NOT EXISTS `list_orders` " +
						"(`id` INTEGER NOT NULL," +
						"`address_from` TEXT NOT NULL," +
						"`address_to` TEXT NOT NULL," +
						"`calculation` TEXT NOT NULL," +
						"`calculation_id` TEXT NOT NULL," +
						"`calculation_type` TEXT NOT NULL," +
						"`change_address_available` INTEGER NOT NULL," +
						"`class_auto_name` TEXT NOT NULL," +
						"`driver` TEXT NULL," +
						"`_kmInternal` TEXT NOT NULL," +
						"`options` TEXT NULL," +
						"`pay_time_wait` TEXT NOT NULL," +
						"`price_client` TEXT NOT NULL," +
						"`rating` TEXT NOT NULL," +
						"`runtime` TEXT NOT NULL," +
						"`status_id` TEXT NOT NULL," +
						"`time_end_local` TEXT NOT NULL," +
						"`time_start_local` TEXT NOT NULL," +
						"`time_when` TEXT NOT NULL," +
						"`time_when_local` TEXT NOT NULL," +
						"`receipts` TEXT NULL," +
						"`price` TEXT NULL," +
						"PRIMARY KEY(`id`))")
			}
		}

		// 6 версия
		private val MIGRATION_5_6 = object : Migration(5, 6) {
			override fun migrate(db: SupportSQLiteDatabase) {

				// SQLite's ALTER TABLE cannot change whether a column allows null, so the table is
				// dropped and rebuilt, and every cached order is lost on this upgrade. In the new
				// table only id and change_address_available stay NOT NULL.
				db.execSQL("DROP TABLE IF EXISTS list_orders")

				// Column names and nullability must match what Room expects for OrderFullInfo, or
				// opening the database fails schema validation after the migration.
				db.execSQL("CREATE TABLE IF NOT EXISTS `list_orders` " +
						"(`id` INTEGER NOT NULL," +
						"`address_from` TEXT NULL," +
						"`address_to` TEXT NULL," +
						"`calculation` TEXT NULL," +
						"`calculation_id` TEXT NULL," +
						"`calculation_type` TEXT NULL," +
						"`change_address_available` INTEGER NOT NULL," +
						"`class_auto_name` TEXT NULL," +
						"`driver` TEXT NULL," +
						"`_kmInternal` TEXT NULL," +
						"`options` TEXT NULL," +
						"`pay_time_wait` TEXT NULL," +
						"`price_client` TEXT NULL," +
						"`rating` TEXT NULL," +
						"`runtime` TEXT NULL," +
						"`status_id` TEXT NULL," +
						"`time_end_local` TEXT NULL," +
						"`time_start_local` TEXT NULL," +
						"`time_when` TEXT NULL," +
						"`time_when_local` TEXT NULL," +
						"`receipts` TEXT NULL," +
						"`price` TEXT NULL," +
						"PRIMARY KEY(`id`))")
			}
		}

		@JvmStatic
		fun getDatabase(context: Context): AppDatabase {

			return INSTANCE ?: synchronized(this) {

				// This second check runs inside the lock, so a thread that waited here returns the
				// instance another thread just built instead of opening a second database.
				INSTANCE?.let { return it }

				// The file name is fixed; changing it would open a new empty database instead of
				// the existing one.
				val builder = Room.databaseBuilder(
						context,
						AppDatabase::class.java,
						"database.db"
				)

				builder.addMigrations(
						MIGRATION_1_2,
						MIGRATION_2_3,
						MIGRATION_3_4,
						MIGRATION_4_5,
						MIGRATION_5_6
				)

				builder.build().also {
					INSTANCE = it
				}
			}
		}
	}
}
