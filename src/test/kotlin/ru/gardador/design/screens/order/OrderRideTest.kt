package ru.gardador.design.screens.order

import android.app.Activity
import android.content.Intent
import com.gardador.full.AppHarness
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import ru.gardador.api.dagger.InjectActivity
import ru.gardador.api.data.GeoPoint
import ru.gardador.api.data.api.address.AddressToFull
import ru.gardador.design.enums.AudioState
import ru.gardador.design.enums.BottomSheetEnums
import ru.gardador.design.enums.OrderStatusString
import ru.gardador.design.prefs.MapSaves
import ru.gardador.design.prefs.SyncProtoRes
import ru.gardador.design.prefs.Variables

/** The route as the address sheet leaves it and the order sheet it opens, priced, with its order button. */
internal fun showTheOrderSheet(main: Activity, button: String = "Заказать такси") {
    Variables.instance.addressFromPoint(GeoPoint(55.75792f, 37.61131f), "Тверская улица, 7", "Москва")
    Variables.instance.addressesToList = arrayListOf(AddressToFull(GeoPoint(55.754693f, 37.621527f), "Москва", "1", "Красная площадь, 3", "ГУМ"))
    SyncProtoRes.CURRENT_SHEET_STATE.postValue(BottomSheetEnums.ConfigOrder)
    AppHarness.until { AppHarness.texts(main).let { button in it && it.any { t -> t.endsWith(" ₽") } } }
}

/** The order sheet as showTheOrderSheet leaves it, and a tap on its order button. */
internal fun orderFromTheButton(main: Activity, button: String = "Заказать такси") {
    showTheOrderSheet(main, button)
    AppHarness.click(main, button)
}

/** Orders a ride against the backend replacement and follows it as the server moves it on, one step per sync. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OrderRideTest {
    companion object {
        @JvmStatic @BeforeClass fun backend() { AppHarness.startBackend() }
        @JvmStatic @AfterClass fun stop() { AppHarness.stopBackend() }
    }

    private fun sheet() = SyncProtoRes.CURRENT_SHEET_STATE.value
    private fun status() = SyncProtoRes.ORDER_STATUS_STRING.value
    private fun watch(cond: () -> Boolean) = AppHarness.until(cond)

    @Test
    fun orderARideFollowItAndRateIt() {
        ShadowChoreographer.setPaused(true)
        AppHarness.logIn()
        val main = AppHarness.launch() as InjectActivity
        orderFromTheButton(main)
        watch { sheet() == BottomSheetEnums.OrderSearchDriver && "Ищем водителя…" in AppHarness.texts(main) }
        val driver = { Variables.instance.currentOrderData.driver }
        watch { status() == OrderStatusString.WaitingDriver && driver().autoNumber in AppHarness.texts(main) && MapSaves.instance.NEW_DRIVER_POINT.value != null }
        watch { Variables.instance.OLD_AUDIO_STATE == AudioState.DriverFound }
        // Calling the driver or support opens the dialer; the order info row the order's summary, which back leaves.
        // The support row shows once the support phone the main screen asks for is kept, from the sheet's next sync on.
        for (row in listOf("Позвонить водителю", "Позвонить в поддержку")) {
            watch { runCatching { AppHarness.click(main, row) }.isSuccess }
            assertEquals(Intent.ACTION_DIAL, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.action)
        }
        AppHarness.click(main, "Детали заказа")
        watch { sheet() == BottomSheetEnums.OrderMiniData && "Водитель" in AppHarness.texts(main) }
        main.onBackPressedDispatcher.onBackPressed()
        watch { sheet() == BottomSheetEnums.OrderIsCreated }
        watch { status() == OrderStatusString.WaitingClient && Variables.instance.OLD_AUDIO_STATE == AudioState.DriverWait }
        watch { status() == OrderStatusString.ClientInCar }
        watch { sheet() == BottomSheetEnums.OrderWaitRate }
        watch { SyncProtoRes.DIALOG_LEVEL_1.value!!.canShowDialog }
        AppHarness.settle(main)
        AppHarness.click(main, "Подтвердить")
        watch { sheet() == BottomSheetEnums.None }
        val id = Variables.instance.currentOrderData.id.toString()
        assertEquals("5", runBlocking { main.apiUtils.getOrderFullInfo(id).first().result!!.rating.rated })
    }
}
