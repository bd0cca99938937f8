/*
 * Tests favourite addresses against the backend started for the class. The first test adds a
 * favourite through the menu's address search, renames it and deletes it. After each step it
 * compares the list screen with the server's favourites, and after the add also with the app's
 * Room store. The second test adds a favourite through ApiUtils before launch and taps its chip
 * under the map. closeAll runs after each test.
 */
package ru.gardador.design.screens.menu.favouriteaddresses

import com.gardador.full.AppHarness
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.RuntimeEnvironment
import ru.gardador.api.dagger.InjectActivity
import ru.gardador.api.data.GeoPoint
import ru.gardador.api.data.api.address.FavouriteAddress
import ru.gardador.api.utils.modules.ApiUtils
import ru.gardador.design.prefs.Variables

/** A favourite added from the menu with an address searched for, renamed and removed. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FavouriteAddressesTest {
    companion object {
        @JvmStatic @BeforeClass fun backend() { AppHarness.startBackend() }
        @JvmStatic @AfterClass fun stop() { AppHarness.stopBackend() }
    }

    @Test
    fun addRenameAndRemoveAFavourite() {
        ShadowChoreographer.setPaused(true)
        AppHarness.logIn()
        val main = AppHarness.launch() as InjectActivity
        // Blocks until the text is shown.
        fun shows(text: String) = AppHarness.until { text in AppHarness.texts(main) }
        // The list back, the form (titled "Новый адрес" or "Изменить адрес") gone.
        fun listed(name: String) = AppHarness.until { AppHarness.texts(main).let { "Мои адреса" in it && name in it && it.none { t -> t.endsWith(" адрес") } } }
        // Takes the first emission of the favourites flow and reduces each entry to a name and
        // address pair; the !! fails the test if the request gave no result.
        fun onServer() = runBlocking { main.apiUtils.favouriteAddresses.first().result!!.map { it.name to it.address } }
        AppHarness.clickDescribed(main, "menu_drawer")
        AppHarness.click(main, "Мои адреса")
        // The empty-list message, shown before any favourite exists.
        shows("Здесь появятся ваши адреса")
        AppHarness.clickDescribed(main, "new address")
        shows("Введите адрес")
        AppHarness.type(main, "Покровка")
        // The wait accepts any text that contains the address, but the click below needs a label
        // equal to "Покровка, 17".
        AppHarness.until { AppHarness.texts(main).any { it.contains("Покровка, 17") } }
        AppHarness.click(main, "Покровка, 17")
        shows("Новый адрес")
        AppHarness.type(main, "Работа")
        AppHarness.click(main, "Сохранить")
        listed("Работа")
        // The suggestion reads "Покровка, 17", but the server stores the full "улица Покровка,
        // 17".
        assertEquals(listOf("Работа" to "улица Покровка, 17"), onServer())
        assertTrue(runBlocking { main.roomUtils.popularAddressesRepo.getAll() }.any { it.name == "Работа" }) // the app's own store

        // A tap on a listed favourite opens its edit form.
        AppHarness.click(main, "Работа")
        shows("Изменить адрес")
        // The typed name replaces the old one, as the assert below expects "Офис" alone.
        AppHarness.type(main, "Офис")
        AppHarness.click(main, "Сохранить")
        listed("Офис")
        // Only the name changed: the address is kept.
        assertEquals(listOf("Офис" to "улица Покровка, 17"), onServer())

        AppHarness.click(main, "Офис")
        shows("Изменить адрес")
        AppHarness.click(main, "Удалить")
        // Two buttons read "Удалить", so the test waits for the confirmation dialog before it
        // clicks again.
        AppHarness.until { ShadowDialog.getShownDialogs().any { it.isShowing } }
        AppHarness.click(main, "Удалить") // the confirmation's button, in the dialog on top
        // With no favourites left, the list shows its empty message, which stands in for the name
        // here.
        listed("Здесь появятся ваши адреса")
        assertEquals(emptyList<Any>(), onServer())
    }

    @After fun close() = AppHarness.closeAll()

    /** A favourite shows as a chip under the map, and a tap makes it the destination. */
    @Test
    fun aFavouriteIsAChipUnderTheMap() {
        ShadowChoreographer.setPaused(true)
        AppHarness.logIn()
        val dacha = FavouriteAddress("улица Покровка, 17", "Москва", geoPoint = GeoPoint(55.7597f, 37.6478f), name = "Дача")
        // Adds the favourite before launch, through a new ApiUtils on the application; first()
        // blocks until the request's single result arrives, so the main screen finds the favourite
        // when it starts.
        runBlocking { ApiUtils(RuntimeEnvironment.getApplication()).addFavouriteAddress(dacha).first() }
        val main = AppHarness.launch()
        AppHarness.until { "Дача" in AppHarness.texts(main) }
        AppHarness.click(main, "Дача")
        // The tap leaves exactly one destination, the chip's address.
        AppHarness.until { Variables.instance.addressesToList.singleOrNull()?.address == "улица Покровка, 17" }
    }
}
