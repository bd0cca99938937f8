package ru.gardador.design.screens.order

import com.gardador.full.AppHarness
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import ru.gardador.design.enums.BottomSheetEnums
import ru.gardador.design.models.SearchModel
import ru.gardador.design.prefs.SyncProtoRes
import ru.gardador.design.prefs.Variables

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ChooseWhereToGoTest {
    companion object {
        @JvmStatic @BeforeClass fun backend() { AppHarness.startBackend() }
        @JvmStatic @AfterClass fun stop() { AppHarness.stopBackend() }
    }

    /**
     * From the map to a typed destination. The typed query goes through the
     * MapKit stand-in (SearchManager/suggest handing on to the geocoder replacement) to YandexIosSearch's results.
     */
    @Test
    fun typedDestinationOpensOrderConfiguration() {
        ShadowChoreographer.setPaused(true)
        AppHarness.logIn()
        val main = AppHarness.launch()
        // The address under the pin, resolved from the map centre.
        AppHarness.until { SearchModel.INSTANCE?.currentAddress?.value.let { it != null && it != SearchModel.DEFAULT_LOADING_SEARCH_ADDRESS } }
        // The pin's bubble shows it.
        AppHarness.until { SearchModel.INSTANCE!!.currentAddress.value!! in AppHarness.texts(main) }
        AppHarness.click(main, "Куда едем?")
        AppHarness.until { AppHarness.texts(main).contains("Текущая позиция") }
        // The destination field (the second one).
        AppHarness.type(main, "Покровка", 1)
        AppHarness.until { AppHarness.texts(main).any { it.contains("Покровка, 17") } }
        AppHarness.click(main, "Покровка, 17")
        AppHarness.until { SyncProtoRes.CURRENT_SHEET_STATE.value == BottomSheetEnums.ConfigOrder }
        assertEquals("улица Покровка, 17", Variables.instance.addressesToList.single().address)
    }
}
