/*
 * Builds the main screen as a composable: a modal navigation drawer wraps a full-size surface, on
 * which the map, an optional pin, the sheets and the map overlays are stacked in drawing order.
 * The State fields are read inside invoke, so Compose recomposes the layout whenever any of them
 * changes. The same drawer state drives the drawer and is also handed to MapContent.
 */
package ru.gardador.design.activities

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.DrawerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import ru.gardador.api.data.api.address.AddressData
import ru.gardador.design.components.MapPin
import ru.gardador.design.components.YandexMap
import ru.gardador.design.enums.BottomSheetEnums
import ru.gardador.design.models.SearchModel
import ru.gardador.design.screens.core.MapContent
import ru.gardador.design.screens.core.SheetsProcessor

@OptIn(ExperimentalMaterial3Api::class)
internal class MainDrawerLayout(
    private val drawerState: DrawerState,
    private val main: ActivityMain,
    private val searchModel: SearchModel,
    private val currentSheetCategory: State<BottomSheetEnums>,
    private val currentAddress: State<String>,
    private val arrivalTime: State<String>,
    private val backDialogsStack: State<BottomSheetEnums>,
    private val favouriteAddresses: State<List<AddressData>>,
) {

    @Composable
    operator fun invoke(it: PaddingValues) {
        // The drawer can only be swiped while it is already open
        val open = drawerState.isOpen
        // gesturesEnabled follows open, so a closed drawer cannot be swiped open and has to be
        // opened through drawerState.
        ModalNavigationDrawer(
            drawerContent = { DrawerMenuContent(main, drawerState) },
            gesturesEnabled = open,
            drawerState = drawerState,
            modifier = Modifier.fillMaxSize(),
            content = {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.background
                ) {
                    // The map is drawn first, so the pin and the Box content below are painted
                    // over it.
                    YandexMap(MainContent(main, searchModel)) { MapOverlay() }
                    // The pin appears only while no sheet is shown or a point is being picked on
                    // the map; every other sheet category hides it.
                    if (currentSheetCategory.value in
                        listOf(
                            BottomSheetEnums.SelectPointOnMap,
                            BottomSheetEnums.None
                        )
                    ) {
                        MapPin(
                            currentAddress = currentAddress.value,
                            currentSheetCategory = currentSheetCategory.value,
                            arrivalTime = arrivalTime.value
                        )
                    }
                    // This Box is TopStart aligned and comes last, so the sheets and map controls
                    // sit above both the map and the pin.
                    Box(
                        modifier = Modifier
                            .fillMaxSize(),
                        contentAlignment = Alignment.TopStart
                    ) {
                        SheetsProcessor(
                            main,
                            currentSheetCategory.value,
                            currentAddress.value,
                            backDialogsStack.value
                        )
                        // MapContent is emitted after SheetsProcessor, so it is drawn on top of
                        // the sheets.
                        MapContent(
                            currentSheetCategory.value,
                            drawerState,
                            favouriteAddresses.value,
                            searchModel
                        )
                    }
                }
            })
    }
}
