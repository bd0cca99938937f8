/*
 * Fills the session holders Variables, AppVars and MapSaves, and SyncProtoRes's live values, with
 * non-default state. It then runs each holder's processExitProfile and checks that every value is
 * back to its default. Variables must be replaced by a new object, while the others are checked
 * only by their values. The main looper is idled first so that any value posted to the main thread
 * has been applied before the checks.
 */
package ru.gardador.design.prefs

import android.app.Application
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ru.gardador.api.data.api.address.AddressToFull
import ru.gardador.design.enums.BottomSheetEnums
import ru.gardador.design.enums.OrderStatusString

/** Leaving the profile (processExitProfile, as BaseActivity and ActivitySplash call it) drops the session's state. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ExitProfileTest {

    @Test
    fun exitDropsTheSessionState() {
        // Held so the test can show that exit swaps in a fresh Variables object rather than only
        // clearing the old one.
        val oldVariables = Variables.instance
        oldVariables.activeOrderId = "42"
        oldVariables.addressesToList.add(AddressToFull())
        AppVars.instance.canShowCashback = true
        MapSaves.instance.MAP_ZOOM_FRACTION = 0.3f
        SyncProtoRes.CURRENT_SHEET_STATE.value = BottomSheetEnums.OrderIsCreated
        SyncProtoRes.BACK_STACK.value = BottomSheetEnums.ConfigOrder
        SyncProtoRes.ORDER_STATUS_STRING.value = OrderStatusString.WaitingDriver
        SyncProtoRes.CAN_CANCEL_ORDER.value = true

        Variables.processExitProfile()
        SyncProtoRes.processExitProfile()
        AppVars.processExitProfile()
        MapSaves.processExitProfile()
        // Idling here delivers values posted by the resets; without it the live values could still
        // hold the old state when read.
        shadowOf(Looper.getMainLooper()).idle()

        assertNotSame(oldVariables, Variables.instance)
        assertEquals("", Variables.instance.activeOrderId)
        assertTrue(Variables.instance.addressesToList.isEmpty())
        assertEquals(false, AppVars.instance.canShowCashback)
        // The reset zoom fraction differs from the 0.3 set above, so a reset that does nothing
        // fails here.
        assertEquals(0.7f, MapSaves.instance.MAP_ZOOM_FRACTION)
        assertEquals(BottomSheetEnums.None, SyncProtoRes.CURRENT_SHEET_STATE.value)
        assertEquals(BottomSheetEnums.None, SyncProtoRes.BACK_STACK.value)
        assertEquals(OrderStatusString.None, SyncProtoRes.ORDER_STATUS_STRING.value)
        assertEquals(false, SyncProtoRes.CAN_CANCEL_ORDER.value)
    }
}
