/*
 * Dagger providers that build the Room data layer in a chain: Context to AppDatabase, AppDatabase
 * to each DAO, each DAO to its repository. DAO providers are @Singleton, so one component reuses
 * one DAO of each kind. The database and repository providers are unscoped, so every injection
 * calls getDatabase again and builds a new repository.
 */
package ru.gardador.api.utils.modules

import android.content.Context
import dagger.Module
import dagger.Provides
import javax.inject.Inject
import javax.inject.Singleton
import ru.gardador.api.room.AppDatabase
import ru.gardador.api.room.dao.AddressesDao
import ru.gardador.api.room.dao.OrdersDao
import ru.gardador.api.room.dao.PopularAddressesDao
import ru.gardador.api.room.repos.AddressesRepo
import ru.gardador.api.room.repos.OrdersRepo
import ru.gardador.api.room.repos.PopularAddressesRepo

@Module
class ProviderModule @Inject constructor() {
    @Provides
    fun provideDatabase(context: Context): AppDatabase {
        // Unscoped, so the result is shared only if AppDatabase.getDatabase returns the same
        // instance each time.
        return AppDatabase.getDatabase(context)
    }

    @Provides
    @Singleton
    fun providerAddressDao(appDatabase: AppDatabase): AddressesDao {
        return appDatabase.addressesDao()
    }

    @Provides
    @Singleton
    fun provideOrdersDao(appDatabase: AppDatabase): OrdersDao {
        return appDatabase.ordersDao()
    }

    @Provides
    @Singleton
    fun providePopularAddressesDao(appDatabase: AppDatabase): PopularAddressesDao {
        return appDatabase.popularAddressesDao()
    }

    @Provides
    fun provideAddressRepo(addressesDao: AddressesDao): AddressesRepo {
        return AddressesRepo(addressesDao)
    }

    @Provides
    fun providePopularAddressesRepo(popularAddressesDao: PopularAddressesDao): PopularAddressesRepo {
        return PopularAddressesRepo(popularAddressesDao)
    }

    @Provides
    fun provideOrdersRepo(ordersDao: OrdersDao): OrdersRepo {
        return OrdersRepo(ordersDao)
    }
}
