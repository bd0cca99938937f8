package ru.gardador.design.screens.menu

import android.app.Activity
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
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
import ru.gardador.design.screens.order.showTheOrderSheet
import java.text.SimpleDateFormat
import java.util.Calendar

/** A planned order: ordered for later, listed under the history's planned tab and cancelled from its details. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PlannedOrderTest {
    companion object {
        @JvmStatic @BeforeClass fun backend() { AppHarness.startBackend() }
        @JvmStatic @AfterClass fun stop() { AppHarness.stopBackend() }
    }

    private fun sheet() = SyncProtoRes.CURRENT_SHEET_STATE.value

    @Test
    fun planAnOrderAndCancelItFromThePlannedList() {
        ShadowChoreographer.setPaused(true)
        AppHarness.logIn()
        val main = AppHarness.launch() as InjectActivity
        // The time is turned on the wheels of the order's options: tomorrow, 22:35.
        showTheOrderSheet(main)
        AppHarness.clickDescribed(main, "order params")
        AppHarness.until { "Time" in AppHarness.texts(main) }
        AppHarness.click(main, "Time")
        AppHarness.until { "Сегодня" in AppHarness.texts(main) }
        turnTheWheels(main, 1, 22, 7)
        AppHarness.click(main, "Подтвердить")
        AppHarness.until { sheet() == BottomSheetEnums.OrderParams && "Сегодня" !in AppHarness.texts(main) }
        // Back on the order sheet once its prices reload, a tap on its order button (its label turns to the planned one
        // as they do, on a frame that the main thread's steps here may skip).
        main.onBackPressedDispatcher.onBackPressed()
        AppHarness.until { sheet() == BottomSheetEnums.ConfigOrder && Variables.instance.estimationPrice != null }
        AppHarness.click(main, AppHarness.texts(main).first { it == "Запланировать поездку" || it == "Заказать такси" })
        AppHarness.until { "Заказ запланирован на завтра в 22:35" in AppHarness.texts(main) }
        val tomorrow = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, 1) }.time
        val planned = runBlocking { main.apiUtils.getPlannedOrders().first().result!!.orders.single() }
        assertEquals(SimpleDateFormat("dd.MM.yyyy").format(tomorrow) + " 22:35", planned.timeWhen)
        AppHarness.click(main, "ОК")
        main.onBackPressedDispatcher.onBackPressed()

        openHistory(main)
        AppHarness.click(main, "Запланированные")
        AppHarness.until { "Красная площадь, 3" in AppHarness.texts(main) }
        AppHarness.click(main, "Красная площадь, 3")
        AppHarness.until { sheet() == BottomSheetEnums.SettingMenuAddressesHistoryFullInfo && "Отменить заказ" in AppHarness.texts(main) }
        AppHarness.click(main, "Отменить заказ")
        AppHarness.until { "Да" in AppHarness.texts(main) }
        AppHarness.click(main, "Да")
        AppHarness.until { sheet() == BottomSheetEnums.SettingMenuAddressesHistory && "Запланированных поездок нет" in AppHarness.texts(main) }
    }

    /**
     * Turns the day, hour and minute wheels as swipes do: each to its first row, then on to less than a row short of
     * [rows], so that it stops between two rows and settles onto that one.
     */
    private fun turnTheWheels(main: Activity, vararg rows: Int) {
        val nodes = AppHarness.nodes(main)
        var days = nodes.first { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == "Сегодня" } == true }
        while (days.config.getOrNull(SemanticsActions.ScrollBy) == null) days = days.parent!!
        val scrollables = nodes.filter { it.config.getOrNull(SemanticsActions.ScrollBy) != null }
        val wheels = scrollables.drop(scrollables.indexOfFirst { it.id == days.id }).take(3)
        // The wheels' rows are 40 dp high.
        val row = 40 * main.resources.displayMetrics.density
        wheels.forEach { it.config[SemanticsActions.ScrollBy].action!!.invoke(0f, -30 * row) }
        AppHarness.settle(main)
        wheels.zip(rows.toList()).forEach { (wheel, to) -> wheel.config[SemanticsActions.ScrollBy].action!!.invoke(0f, (to - 0.3f) * row) }
        AppHarness.settle(main)
    }
}
