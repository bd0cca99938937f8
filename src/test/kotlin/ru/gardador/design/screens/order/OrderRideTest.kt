package ru.gardador.design.screens.order

import androidx.compose.runtime.mutableStateOf
import com.gardador.full.AppHarness
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import ru.gardador.api.dagger.InjectActivity
import ru.gardador.api.data.CoroutineHost
import ru.gardador.api.data.GeoPoint
import ru.gardador.api.data.ToastHostFactory
import ru.gardador.api.data.api.address.AddressToFull
import ru.gardador.design.enums.BottomSheetEnums
import ru.gardador.design.enums.OrderStatusString
import ru.gardador.design.prefs.MapSaves
import ru.gardador.design.prefs.SyncProtoRes
import ru.gardador.design.prefs.Variables

/** Orders a ride against the backend replacement and follows it as the server moves it on, one step per sync. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OrderRideTest {
    companion object {
        @JvmStatic @BeforeClass fun backend() { AppHarness.startBackend() }
        @JvmStatic @AfterClass fun stop() { AppHarness.stopBackend() }
    }

    private fun sheet() = SyncProtoRes.CURRENT_SHEET_STATE.value

    @Test
    fun orderARideFollowItAndRateIt() {
        ShadowChoreographer.setPaused(true)
        AppHarness.logIn()
        val main = AppHarness.launch() as InjectActivity
        // Where the address sheet leaves a chosen ride; then what the order button calls.
        Variables.instance.addressFromPoint(GeoPoint(55.75792f, 37.61131f), "Тверская улица, 7", "Москва")
        Variables.instance.addressesToList.add(AddressToFull(GeoPoint(55.754693f, 37.621527f), "Москва", "1", "Красная площадь, 3", "ГУМ"))
        createOrder(CoroutineHost.newInstance(), mutableStateOf(false), mutableStateOf(false), main.settingUtils, main.apiUtils,
            main.cacheUtils, ToastHostFactory.newInstance(main), mutableStateOf(false), false)
        fun watch(cond: () -> Boolean) = AppHarness.until(cond)
        watch { sheet() == BottomSheetEnums.OrderSearchDriver && "Ищем водителя…" in AppHarness.texts(main) }
        watch { SyncProtoRes.ORDER_STATUS_STRING.value == OrderStatusString.WaitingDriver && sheet() == BottomSheetEnums.OrderIsCreated }
        watch { Variables.instance.currentOrderData.driver.autoNumber.isNotBlank() && MapSaves.instance.NEW_DRIVER_POINT.value != null }
        watch { SyncProtoRes.ORDER_STATUS_STRING.value == OrderStatusString.WaitingClient }
        watch { SyncProtoRes.ORDER_STATUS_STRING.value == OrderStatusString.ClientInCar }
        watch { sheet() == BottomSheetEnums.OrderWaitRate }
        watch { SyncProtoRes.DIALOG_LEVEL_1.value!!.canShowDialog }
        AppHarness.settle(main)
        AppHarness.click(main, "Подтвердить")
        watch { sheet() == BottomSheetEnums.None }
        val id = Variables.instance.currentOrderData.id.toString()
        assertEquals("5", runBlocking { main.apiUtils.getOrderFullInfo(id).first().result!!.rating.rated })
    }
}
