/*
 * Wraps AppDatabase so that the database and each DAO are fetched only on first access, not when
 * the wrapper is built; newInstance is the only way to create one.
 */
package ru.gardador.api.utils

import android.content.Context
import ru.gardador.api.room.AppDatabase
import ru.gardador.api.room.dao.AddressesDao
import ru.gardador.api.room.dao.PopularAddressesDao

class DatabaseUtils private constructor(
    context: Context
) {

    private val appDatabase: AppDatabase by lazy {
        AppDatabase.getDatabase(context)
    }

    val addressesDao: AddressesDao by lazy { appDatabase.addressesDao() }
    val popularAddressesDao: PopularAddressesDao by lazy { appDatabase.popularAddressesDao() }

    companion object {
        @JvmStatic
        fun newInstance(context: Context): DatabaseUtils {
            return DatabaseUtils(context)
        }
    }
}
