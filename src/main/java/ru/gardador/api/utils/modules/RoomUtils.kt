/*
 * Groups the popular-address, address and order repositories in one object. Dagger can build it,
 * or newInstance can build it without injection, wiring each repository to its DAO the same way
 * ProviderModule does. Instances made with newInstance share no repositories with injected ones.
 */
package ru.gardador.api.utils.modules

import android.content.Context
import dagger.Module
import javax.inject.Inject
import kotlin.jvm.JvmStatic
import ru.gardador.api.room.AppDatabase
import ru.gardador.api.room.repos.AddressesRepo
import ru.gardador.api.room.repos.OrdersRepo
import ru.gardador.api.room.repos.PopularAddressesRepo

@Module
class RoomUtils @Inject constructor(
        val popularAddressesRepo: PopularAddressesRepo,
        val addressesRepo: AddressesRepo,
        val ordersRepo: OrdersRepo
) {
    companion object {
        @JvmStatic
        fun newInstance(context: Context): RoomUtils {
            return newInstance(AppDatabase.getDatabase(context))
        }

        @JvmStatic
        fun newInstance(appDatabase: AppDatabase): RoomUtils {
            // The repositories are built in a different order than the constructor takes them, so
            // the arguments below are matched by name, not position.
            val addressesRepo = AddressesRepo(appDatabase.addressesDao())
            val popularAddressesRepo = PopularAddressesRepo(appDatabase.popularAddressesDao())
            val ordersRepo = OrdersRepo(appDatabase.ordersDao())
            return RoomUtils(popularAddressesRepo, addressesRepo, ordersRepo)
        }
    }
}
