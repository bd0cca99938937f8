package ru.gardador.design.screens.menu

import com.gardador.full.AppHarness
import org.junit.AfterClass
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
        // The time as the planned-time wheels leave it.
        Variables.instance.SELECTED_TIME_WHEN = System.currentTimeMillis() + 2 * 3_600_000
        orderFromTheButton(main, "Запланировать поездку")
        AppHarness.until { AppHarness.texts(main).any { it.startsWith("Заказ запланирован") } }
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
}
