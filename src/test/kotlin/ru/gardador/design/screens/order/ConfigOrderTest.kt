package ru.gardador.design.screens.order

import com.gardador.full.AppHarness
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import ru.gardador.api.data.GeoPoint
import ru.gardador.api.data.api.address.AddressToFull
import ru.gardador.design.enums.BottomSheetEnums
import ru.gardador.design.prefs.AppVars
import ru.gardador.design.prefs.SyncProtoRes
import ru.gardador.design.prefs.Variables

/** The order sheet: a tariff, a payment method and a comment chosen on it, each with the route's price shown. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp") // a phone's screen: the sheet's lists show all their rows
class ConfigOrderTest {
    companion object {
        @JvmStatic @BeforeClass fun backend() { AppHarness.startBackend() }
        @JvmStatic @AfterClass fun stop() { AppHarness.stopBackend() }
    }

    @Test
    fun configureAnOrderAndSeeItsPrice() {
        ShadowChoreographer.setPaused(true)
        AppHarness.logIn()
        val a = AppHarness.launch()
        fun priced(vararg shown: String) = AppHarness.until {
            SyncProtoRes.CURRENT_SHEET_STATE.value == BottomSheetEnums.ConfigOrder &&
                AppHarness.texts(a).let { t -> shown.all { it in t } && t.any { it.endsWith(" ₽") } }
        }
        // The route as the address search leaves it, then the order sheet it opens.
        Variables.instance.addressFromPoint(GeoPoint(55.75792f, 37.61131f), "Тверская улица, 7", "Москва")
        Variables.instance.addressesToList = arrayListOf(AddressToFull(GeoPoint(55.751679f, 37.56562f), "Москва", "", "Кутузовский проспект, 2/1с1", ""))
        SyncProtoRes.CURRENT_SHEET_STATE.postValue(BottomSheetEnums.ConfigOrder)
        priced("Наличными")

        // A tariff other than the first, by its price card.
        val comfort = Variables.instance.savedEstimationPrice!!.prices.first { it.classAuto == 6 }
        AppHarness.click(a, comfort.priceText)
        AppHarness.until { Variables.instance.selectedPrice?.classAuto == 6 }

        // The payment method: the company's account, chosen from the list.
        AppHarness.click(a, "Наличными")
        AppHarness.until { "ООО «Вектор»" in AppHarness.texts(a) }
        AppHarness.click(a, "ООО «Вектор»")
        priced("ООО «Вектор»")

        // The comment.
        AppHarness.click(a, "Комментарий")
        AppHarness.until { "Сохранить" in AppHarness.texts(a) }
        AppHarness.type(a, "Второй подъезд")
        AppHarness.click(a, "Сохранить")
        priced("Второй под...")

        val order = createOrderData()
        assertEquals(listOf("Второй подъезд", "5_1", 6), listOf(order.addressFrom.comment, order.calculationId, order.options.classAuto))

        // With the backend down the price can't be had: loading ends and the sheet says so.
        AppHarness.server.stop()
        AppVars.instance.mustUpdatePrice.postValue(true)
        AppHarness.until { "Нет доступных тарифов" in AppHarness.texts(a) }
    }
}
