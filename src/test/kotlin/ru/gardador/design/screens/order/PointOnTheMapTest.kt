/*
 * Builds an order's route from two points picked on the map: the destination, then a further stop
 * added from the route editor. Each pick finds the MapKit MapView in the view tree, moves its
 * camera to the point and waits until the resolved address shows twice. The test then orders, and
 * the server's order must list the stops in the order they were added.
 */
package ru.gardador.design.screens.order

import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.gardador.full.AppHarness
import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.map.CameraPosition
import com.yandex.mapkit.mapview.MapView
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
import ru.gardador.design.models.SearchModel
import ru.gardador.design.prefs.SyncProtoRes
import ru.gardador.design.prefs.Variables

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PointOnTheMapTest {
    companion object {
        @JvmStatic @BeforeClass fun backend() { AppHarness.startBackend() }
        @JvmStatic @AfterClass fun stop() { AppHarness.stopBackend() }
    }

    /**
     * Points picked on the map (SelectPointOnMap) as the destination and, from the order's route
     * (MultiAddressInput), as a further stop: the order sends both stops in the order shown.
     */
    @Test
    fun stopsPickedOnTheMapMakeTheOrdersRoute() {
        ShadowChoreographer.setPaused(true)
        AppHarness.logIn()
        val main = AppHarness.launch() as InjectActivity
        // Waits until the pin's first address is resolved, past the loading placeholder, before
        // the map is used.
        AppHarness.until { SearchModel.INSTANCE?.currentAddress?.value.let { it != null && it != SearchModel.DEFAULT_LOADING_SEARCH_ADDRESS } }
        // Searches the view tree depth first and returns the first MapView found, or null if there
        // is none.
        fun mapView(v: View): MapView? = v as? MapView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { mapView(g.getChildAt(it)) } }
        // Opens the map picker, centres the camera on the point, waits for that point's address
        // and confirms it with "Выбрать".
        fun pickOnMap(lat: Double, lon: Double, address: String) {
            AppHarness.click(main, "На карте")
            AppHarness.until { SyncProtoRes.CURRENT_SHEET_STATE.value == BottomSheetEnums.SelectPointOnMap }
            // Zoom 16 with zero azimuth and tilt; the !! fails the test if no MapView is found.
            mapView(main.window.decorView)!!.map.move(CameraPosition(Point(lat, lon), 16f, 0f, 0f))
            // The address under the pin, in the pin's bubble and on the sheet (the pin's minutes may show beside it).
            AppHarness.until { AppHarness.texts(main).let { it.count { t -> t == address } == 2 && "Выбрать" in it } }
            AppHarness.click(main, "Выбрать")
        }
        AppHarness.click(main, "Куда едем?")
        AppHarness.until { "На карте" in AppHarness.texts(main) }
        // The first pick becomes the destination and opens the order sheet.
        pickOnMap(55.757920, 37.611310, "Тверская улица, 7")
        AppHarness.until { SyncProtoRes.CURRENT_SHEET_STATE.value == BottomSheetEnums.ConfigOrder && "Заказать такси" in AppHarness.texts(main) }
        // "add address" on the order sheet opens the route editor, titled "Адреса".
        AppHarness.clickDescribed(main, "add address")
        AppHarness.until { "Адреса" in AppHarness.texts(main) }
        // The route's own "+" (the order sheet's stays beneath it).
        var add: SemanticsNode? = AppHarness.nodes(main).last { it.config.getOrNull(SemanticsProperties.ContentDescription)?.contains("add address") == true }
        // Climbs from the described node to the nearest ancestor that has a click action.
        while (add!!.config.getOrNull(SemanticsActions.OnClick) == null) add = add.parent
        // Runs the node's click action directly.
        add.config[SemanticsActions.OnClick].action!!.invoke()
        AppHarness.until { "Введите адрес" in AppHarness.texts(main) }
        pickOnMap(55.760082, 37.618644, "Театральная площадь, 1")
        // The new stop must be listed before "Подтвердить" closes the editor.
        AppHarness.until { "Театральная площадь, 1" in AppHarness.texts(main) && "Подтвердить" in AppHarness.texts(main) }
        AppHarness.click(main, "Подтвердить")
        // Waits for the price of the longer route before ordering.
        AppHarness.until { AppHarness.texts(main).let { "Заказать такси" in it && it.any { t -> t.endsWith(" ₽") } } }
        AppHarness.click(main, "Заказать такси")
        // A non-zero id means the order was created.
        AppHarness.until { Variables.instance.currentOrderData.id != 0 }
        val order = runBlocking { main.apiUtils.getOrderFullInfo(Variables.instance.currentOrderData.id.toString()).first().result!! }
        // The server's stops must follow the order in which they were added.
        assertEquals(listOf("Тверская улица, 7", "Театральная площадь, 1"), order.addressTo.map { it.address })
    }
}
