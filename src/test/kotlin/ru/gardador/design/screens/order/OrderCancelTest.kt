/*
 * Cancels two orders, each placed with orderFromTheButton, at two different stages. The first is
 * cancelled while a driver is searched for, with the sheet's cross and its confirmation. The
 * second is cancelled after a driver is found, with the progress sheet's button and the system
 * "yes". Each order's id is saved before its cancel, and at the end the server's status of both is
 * read.
 */
package ru.gardador.design.screens.order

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
import ru.gardador.design.enums.AudioState
import ru.gardador.design.enums.BottomSheetEnums
import ru.gardador.design.enums.OrderStatusString
import ru.gardador.design.prefs.AppVars
import ru.gardador.design.prefs.SyncProtoRes
import ru.gardador.design.prefs.Variables

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OrderCancelTest {
    companion object {
        @JvmStatic @BeforeClass fun backend() { AppHarness.startBackend() }
        @JvmStatic @AfterClass fun stop() { AppHarness.stopBackend() }
    }

    private fun sheet() = SyncProtoRes.CURRENT_SHEET_STATE.value
    /**
     * Blocks until the condition holds.
     */
    private fun watch(cond: () -> Boolean) = AppHarness.until(cond)

    /** Cancelled from the driver search (its cross) and from the progress sheet (its button): the sheet closes, the server has it cancelled. */
    @Test
    fun cancelAnOrderWhileSearchingAndOnTheWay() {
        ShadowChoreographer.setPaused(true)
        AppHarness.logIn()
        val main = AppHarness.launch() as InjectActivity
        // Reads the order's status from the server; the !! fails the test if the request gave no
        // result.
        fun statusOf(id: String) = runBlocking { main.apiUtils.getOrderFullInfo(id).first().result!!.statusId }
        orderFromTheButton(main)
        watch { sheet() == BottomSheetEnums.OrderSearchDriver && "Ищем водителя…" in AppHarness.texts(main) }
        // Saved now, because activeOrderId holds the second order's id later.
        val searching = Variables.instance.activeOrderId
        AppHarness.clickDescribed(main, "cancel order")
        watch { "Водитель ещё не найден. Отменить поиск и заказ?" in AppHarness.texts(main) }
        AppHarness.click(main, "Отменить заказ")
        // The search is cancelled once the sheet has closed and the cancel sound state is set.
        watch { sheet() == BottomSheetEnums.None && Variables.instance.OLD_AUDIO_STATE == AudioState.CancelOrder }

        orderFromTheButton(main)
        // Waits for the driver's plate, which shows only once a driver is assigned, so the cancel
        // goes through the progress sheet.
        watch { SyncProtoRes.ORDER_STATUS_STRING.value == OrderStatusString.WaitingDriver && Variables.instance.currentOrderData.driver.autoNumber in AppHarness.texts(main) }
        val onTheWay = Variables.instance.activeOrderId
        AppHarness.click(main, "Отменить заказ")
        // The dialog's button uses Android's own "yes" string, read from resources so it matches
        // the locale.
        watch { main.getString(android.R.string.yes) in AppHarness.texts(main) }
        AppHarness.click(main, main.getString(android.R.string.yes))
        // Also waits for the loading screen and the cancelling flag to clear, so the cancel
        // request is done before the server is asked.
        watch { sheet() == BottomSheetEnums.None && AppVars.instance.SHOW_LOADING_SCREEN.value == false && !Variables.instance.orderIsCancelling }
        // Both cancelled (8) on the server.
        assertEquals(listOf("8", "8"), listOf(statusOf(searching), statusOf(onTheWay)))
    }
}
