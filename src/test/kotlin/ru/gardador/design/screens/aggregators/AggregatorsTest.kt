/*
 * Drives the path from order creation to a partner's offer against the test backend. A second user
 * first places two minivan orders, so the main user's minivan order finds no free car. The main
 * user's order, placed through the same createOrder call the order button uses, must then switch
 * the sheet to the aggregators list. The test reads the partners from the API to find an offer's
 * price, clicks the offer, and checks that only partner "18" has an order status other than "0".
 * The backend is started before the class and stopped after it.
 */
package ru.gardador.design.screens.aggregators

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
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import ru.gardador.api.dagger.InjectActivity
import ru.gardador.api.data.CoroutineHost
import ru.gardador.api.data.GeoPoint
import ru.gardador.api.data.ToastHostFactory
import ru.gardador.api.data.api.address.AddressToFull
import ru.gardador.api.data.api.order.OrderDataImpl
import ru.gardador.api.utils.modules.ApiUtils
import ru.gardador.design.enums.BottomSheetEnums
import ru.gardador.design.models.AggregatorsModel
import ru.gardador.design.prefs.SyncProtoRes
import ru.gardador.design.prefs.Variables
import ru.gardador.design.screens.order.createOrder
import ru.gardador.design.screens.order.createOrderData

/** An order no car of its tariff can take goes to the partner services: their offers are listed and one is called. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AggregatorsTest {
    companion object {
        @JvmStatic @BeforeClass fun backend() { AppHarness.startBackend() }
        @JvmStatic @AfterClass fun stop() { AppHarness.stopBackend() }
    }

    /** A minivan from Tverskaya Street to Red Square, paid in cash. */
    private fun route() = Variables.instance.run {
        // The start point is set through addressFromPoint and the destination list is replaced as
        // a whole, so no earlier destinations remain.
        addressFromPoint(GeoPoint(55.75792f, 37.61131f), "Тверская улица, 7", "Москва")
        addressesToList = arrayListOf(AddressToFull(GeoPoint(55.754693f, 37.621527f), "Москва", "1", "Красная площадь, 3", "ГУМ"))
        // selectedPrice is cleared so that no price picked earlier is sent with the order.
        selectedPrice = null
        selectedClassAuto = 9
        selectedPaymentMethod = "1"
    }

    @Test
    fun listOffersForAnOrderAndCallOne() {
        ShadowChoreographer.setPaused(true)
        // Another user's two minivan orders take both minivans.
        AppHarness.logIn("9160000002")
        route()
        // A separate ApiUtils places the orders directly, without launching a screen, while the
        // first login is current.
        val other = ApiUtils(RuntimeEnvironment.getApplication())
        // first() waits for each create call's first emission, so each order is placed before the
        // next one starts.
        repeat(2) { runBlocking { other.createOrder(OrderDataImpl(createOrderData())).first() } }
        // One tick lets the server process the two orders before the main user's order arrives.
        AppHarness.server.tick()

        AppHarness.logIn()
        val main = AppHarness.launch() as InjectActivity
        // The route is set again for the main user's order; the first one was set for the other
        // user's orders.
        route()
        // What the order button calls.
        createOrder(CoroutineHost.newInstance(), mutableStateOf(false), mutableStateOf(false), main.settingUtils, main.apiUtils,
            main.cacheUtils, ToastHostFactory.newInstance(main), mutableStateOf(false), true)
        // The wait needs both the sheet switch and the partner's name on screen, since the list
        // may fill after the sheet opens.
        AppHarness.until { SyncProtoRes.CURRENT_SHEET_STATE.value == BottomSheetEnums.OrderShowAggregators && "Такси Пример" in AppHarness.texts(main) }
        // An offer not called yet shows its price.
        val offer = runBlocking { main.apiUtils.getAggregators(Variables.instance.activeOrderId).first().result!!.partners }.first()
        AppHarness.until { "${offer.price} ₽" in AppHarness.texts(main) }

        AppHarness.click(main, "Такси Пример")
        // The partner's search as the 5 s poll reports it.
        AppHarness.until { AggregatorsModel.STATUS_SEARCH_ORDER in AppHarness.texts(main) }
        val partners = runBlocking { main.apiUtils.getAggregators(Variables.instance.activeOrderId).first().result!!.partners }
        // Only the clicked partner's order has left status "0"; any other partner with a status
        // would appear in this list too.
        assertEquals(listOf("18"), partners.filter { it.orderStatusId != "0" }.map { it.partnerId })
    }
}
