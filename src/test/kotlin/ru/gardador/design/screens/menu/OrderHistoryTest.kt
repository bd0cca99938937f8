/*
 * openHistory waits until no sheet is open and the screen has settled, opens the drawer and picks
 * the trips item. It then waits until the history sheet is both selected and showing its title.
 * The test orders a ride from the button and has the server advance it until rating the ride
 * succeeds. It then opens the ride from the history and checks its addresses and price and its
 * help problems. Finally, choosing a problem must open the support message for that order's id.
 */
package ru.gardador.design.screens.menu

import android.app.Activity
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
import ru.gardador.design.enums.BottomSheetEnums
import ru.gardador.design.prefs.SyncProtoRes
import ru.gardador.design.prefs.Variables
import ru.gardador.design.screens.order.orderFromTheButton

/** The menu opened from the map, then its "Мои поездки". */
internal fun openHistory(main: Activity) {
    // Waits for the map with no sheet open, where the drawer button is used.
    AppHarness.until { SyncProtoRes.CURRENT_SHEET_STATE.value == BottomSheetEnums.None }
    // Settling lets pending layout finish before the drawer button is clicked.
    AppHarness.settle(main)
    AppHarness.clickDescribed(main, "menu_drawer")
    AppHarness.click(main, "Мои поездки")
    AppHarness.until { SyncProtoRes.CURRENT_SHEET_STATE.value == BottomSheetEnums.SettingMenuAddressesHistory && "История" in AppHarness.texts(main) }
}

/** A finished order's details, opened from the menu's order history. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OrderHistoryTest {
    companion object {
        @JvmStatic @BeforeClass fun backend() { AppHarness.startBackend() }
        @JvmStatic @AfterClass fun stop() { AppHarness.stopBackend() }
    }

    private fun sheet() = SyncProtoRes.CURRENT_SHEET_STATE.value

    @Test
    fun openAFinishedOrdersDetailsFromTheHistory() {
        ShadowChoreographer.setPaused(true)
        AppHarness.logIn()
        val main = AppHarness.launch() as InjectActivity
        // A ride ordered, driven to its end on the server and rated.
        orderFromTheButton(main)
        AppHarness.until { Variables.instance.activeOrderId.isNotBlank() }
        val id = Variables.instance.activeOrderId
        // Each pass ticks the server forward and tries to rate the order; the rating is retried
        // until the server accepts it, so the loop ends at the first success.
        AppHarness.until { AppHarness.server.tick(); runBlocking { main.apiUtils.rateOrder(id, 5f).first().isSuccess } }
        // The full order info gives the client price shown in the details, so the check does not
        // rely on a fixed number.
        val order = runBlocking { main.apiUtils.getOrderFullInfo(id).first().result!! }

        openHistory(main)
        AppHarness.until { "Красная площадь, 3" in AppHarness.texts(main) }
        AppHarness.click(main, "Красная площадь, 3")
        // The details with the route and price; "Help" (an order with a driver): the support problems, then the message about this order.
        AppHarness.until { sheet() == BottomSheetEnums.SettingMenuAddressesHistoryFullInfo && "Помощь" in AppHarness.texts(main) }
        assertEquals(true, AppHarness.texts(main).containsAll(listOf("Тверская улица, 7", "Красная площадь, 3", order.priceClient)))
        AppHarness.click(main, "Помощь")
        AppHarness.until { "Водитель не приехал" in AppHarness.texts(main) }
        AppHarness.click(main, "Водитель не приехал")
        AppHarness.until { sheet() == BottomSheetEnums.SupportWriteMessage && "Водитель не приехал" in AppHarness.texts(main) }
        // Choosing a problem stores the order's id for the message, so it must match the ride
        // ordered above.
        assertEquals(id, Variables.instance.orderIdToOpen)
    }
}
