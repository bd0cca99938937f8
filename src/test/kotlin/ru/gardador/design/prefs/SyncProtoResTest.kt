/*
 * Feeds SyncProtoRes.processNewData a sync that carries only an order status, then checks which
 * bottom sheet, status string and cancel flag it leaves in the live values. Each test starts with
 * no sheet open and no saved sheet category. Afterwards every session holder is reset through
 * processExitProfile, so one test's state does not leak into the next. processNewData finishes on
 * background work, so sync clears showOrderProgressInfo before the call and polls it as the sign
 * that the work has posted its values.
 */
package ru.gardador.design.prefs

import android.app.Application
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ru.gardador.api.data.api.SyncData
import ru.gardador.api.utils.modules.ApiUtils
import ru.gardador.design.enums.BottomSheetEnums
import ru.gardador.design.enums.OrderStatusString

/** The order status of a sync picks the bottom sheet (no active order: nothing is fetched). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SyncProtoResTest {

    private val apiUtils by lazy { ApiUtils(RuntimeEnvironment.getApplication()) }

    @Before
    fun reset() {
        SyncProtoRes.CURRENT_SHEET_STATE.value = BottomSheetEnums.None
        Variables.instance.savedCurrentSheetCategory = BottomSheetEnums.None
    }

    @After
    fun exit() {
        Variables.processExitProfile()
        SyncProtoRes.processExitProfile()
        AppVars.processExitProfile()
        MapSaves.processExitProfile()
        // The resets may post values to the main thread, so the looper is idled to apply them
        // before the next test begins.
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs one sync with [status] and waits for its background work to post its last values. */
    private fun sync(status: Int): BottomSheetEnums? {
        // Cleared first so the loop below waits for this sync's value, not one left over from an
        // earlier call.
        SyncProtoRes.showOrderProgressInfo.value = null
        SyncProtoRes.processNewData(SyncData(null, status, null, null, null, null, null, null, null), apiUtils)
        // The wait is capped at 5 s. If nothing has been posted by then, the sheet state is read
        // as it stands and the assertion reports the mismatch.
        val end = System.currentTimeMillis() + 5_000
        while (SyncProtoRes.showOrderProgressInfo.value == null && System.currentTimeMillis() < end) {
            // Sleeping gives the background work time to run; idling the main looper then delivers
            // whatever it posted.
            Thread.sleep(10)
            idle()
        }
        // A last idle delivers anything posted in the same pass as showOrderProgressInfo.
        idle()
        return SyncProtoRes.CURRENT_SHEET_STATE.value
    }

    @Test
    fun searchingForADriverOpensTheSearchSheet() {
        assertEquals(BottomSheetEnums.OrderSearchDriver, sync(1))
    }

    @Test
    fun aSearchAmongAggregatorsOpensTheirSheet() {
        assertEquals(BottomSheetEnums.OrderShowAggregators, sync(31))
    }

    @Test
    fun aDriverOnTheWayOpensTheOrderSheet() {
        assertEquals(BottomSheetEnums.OrderIsCreated, sync(3))
        assertEquals(OrderStatusString.WaitingDriver, SyncProtoRes.ORDER_STATUS_STRING.value)
        assertEquals(true, SyncProtoRes.CAN_CANCEL_ORDER.value)
    }

    @Test
    fun theClientInTheCarCannotCancel() {
        assertEquals(BottomSheetEnums.OrderIsCreated, sync(5))
        assertEquals(OrderStatusString.ClientInCar, SyncProtoRes.ORDER_STATUS_STRING.value)
        assertEquals(false, SyncProtoRes.CAN_CANCEL_ORDER.value)
    }

    @Test
    fun theOrderDetailsSheetStaysOpenWhileTheDriverComes() {
        // Set before the sync to show that status 4 keeps an already open details sheet rather
        // than replacing it.
        SyncProtoRes.CURRENT_SHEET_STATE.value = BottomSheetEnums.OrderMiniData
        assertEquals(BottomSheetEnums.OrderMiniData, sync(4))
    }

    @Test
    fun noOrderClosesTheOrderSheetsOnly() {
        // Status 0 closes an order sheet such as the driver search, but leaves the order
        // configuration sheet as it is.
        SyncProtoRes.CURRENT_SHEET_STATE.value = BottomSheetEnums.OrderSearchDriver
        assertEquals(BottomSheetEnums.None, sync(0))
        SyncProtoRes.CURRENT_SHEET_STATE.value = BottomSheetEnums.ConfigOrder
        assertEquals(BottomSheetEnums.ConfigOrder, sync(0))
    }
}
