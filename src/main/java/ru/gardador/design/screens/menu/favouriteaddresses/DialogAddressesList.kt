/*
 * Shows a dialog that lists the user's favourite addresses from the API, with a round button for
 * adding a new one. DialogAddressesList holds a snapshot list and a loading flag. A LaunchedEffect
 * keyed on the level-2 dialog state calls loadItems, which collects the favouriteAddresses flow
 * into that list. The add button changes shared navigation state to open the map point picker. The
 * body shows a spinner while loading, placeholder text when the list is empty, and otherwise one
 * AddressDrawer per address.
 */
package ru.gardador.design.screens.menu.favouriteaddresses

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import ru.gardador.api.data.api.address.FavouriteAddress
import ru.gardador.api.handleCatchAndCollect
import ru.gardador.api.utils.modules.ApiUtils
import ru.gardador.design.components.BaseDialog
import ru.gardador.design.components.BrandText
import ru.gardador.design.components.ProgressIndicator
import ru.gardador.design.data.DialogLevelInfo
import ru.gardador.design.enums.BottomSheetEnums
import ru.gardador.design.enums.SelectPointStack
import ru.gardador.design.extensions.rememberApiUtils
import ru.gardador.design.prefs.Constants
import ru.gardador.design.prefs.SyncProtoRes
import ru.gardador.design.prefs.Variables
import ru.gardador.design.theme.AndroidTheme
import ru.gardador.design.theme.BACKGROUND_CIRCLE_ADD_ORDER_HISTORY
import ru.gardador.design.theme.COLOR_GRAY
import ru.gardador.design.utils.AppMetrics

@Composable
fun DialogAddressesList() {
    // Survives recomposition and is changed only by loadItems; because it is a snapshot list, each
    // change recomposes the content block.
    val list = remember { mutableStateListOf<FavouriteAddress>() }
    // Starts true, so the first frame shows the spinner and hides the add button until the first
    // emission or error.
    val loading = remember { mutableStateOf(true) }
    // The DialogLevelInfo() default gives a non-null value before the LiveData has emitted.
    val selectedPage2 = SyncProtoRes.DIALOG_LEVEL_2.observeAsState(
        DialogLevelInfo()
    )

    val utils = rememberApiUtils()
    val coroutine = rememberCoroutineScope()

    // Reruns each time canShowDialog changes, but loads only while it is false: on first
    // composition if it starts false, and again whenever it switches back to false.
    LaunchedEffect(selectedPage2.value.canShowDialog) {
        if (selectedPage2.value.canShowDialog) return@LaunchedEffect
        // The load runs in the composable's remembered scope, not the effect's own scope, so it is
        // not cancelled when the key changes; it ends only when this dialog leaves composition.
        coroutine.loadItems(utils, loading, list)
    }

    BaseDialog(
        modifier = Modifier.fillMaxHeight(),
        title = "",
        paddingStart = 0.dp,
        paddingEnd = 0.dp,
        buttonNewAddress = {
            if (!loading.value) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 16.dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.Top
                ) {

                    // On tap, the selected address is cleared so the following screens treat this
                    // as a new address. The picker return path is set to FromFavouriteAddress, two
                    // back-stack entries are posted, and the current sheet switches to the map
                    // point picker.
                    Box(
                        modifier = Modifier
                            .size(64.dp)
                            .shadow(elevation = 4.dp, shape = CircleShape)
                            .background(BACKGROUND_CIRCLE_ADD_ORDER_HISTORY, CircleShape)
                            .clip(CircleShape)
                            .combinedClickable(
                                onClick = {
                                    AppMetrics.MyAddresses.onClickNew()
                                    Variables.instance.selectedFavouriteAddress = null
                                    SyncProtoRes.BACK_STACK.postValue(BottomSheetEnums.SettingFavouriteAddressesInfo)
                                    Variables.instance.pickMapPointBackStack =
                                        SelectPointStack.FromFavouriteAddress
                                    SyncProtoRes.BACK_STACK.postValue(BottomSheetEnums.SettingFavouriteAddresses)
                                    SyncProtoRes.CURRENT_SHEET_STATE.postValue(
                                        BottomSheetEnums.SettingFavouriteAddressSelectPointOnMap
                                    )
                                }
                            ),
                        contentAlignment = Alignment.Center
                    ) {
                        Image(
                            imageVector = Icons.Filled.Add,
                            contentDescription = "new address",
                            modifier = Modifier.size(40.dp),
                            colorFilter = ColorFilter.tint(Color.White)
                        )
                    }
                }
            }
        },
        content = {
            item {
                ListTitle()
            }
            if (loading.value) {
                // Only the title row and this spinner are shown while loading is true.
                item { ProgressIndicator(Modifier.padding(16.dp).size(32.dp)) }
            } else if (list.isEmpty()) {
                item {
                    BrandText(
                        text = "Здесь появятся ваши адреса",
                        modifier = Modifier.padding(horizontal = Constants.DEFAULT_DIALOG_START_PADDING, vertical = 16.dp),
                        color = COLOR_GRAY,
                    )
                }
            } else {
                item { Spacer(Modifier.height(8.dp)) }
                // Items carry no key, so rows are matched by position when the list is replaced.
                items(list) { address ->
                    AddressDrawer(address)
                }
            }
        }
    )
}

/**
 * Sets loading back to true before collecting, so the spinner reappears on every reload until the
 * flow emits or fails.
 */
private fun CoroutineScope.loadItems(
    utils: ApiUtils,
    loading: MutableState<Boolean>,
    list: SnapshotStateList<FavouriteAddress>
) {
    launch {
        loading.value = true
        // Each emission replaces the whole list. A null result becomes an empty list, which shows
        // the placeholder text.
        utils.favouriteAddresses.onEach { pair ->
            val items = pair.result ?: emptyList()
            loading.value = false
            list.clear()
            list.addAll(items)
        }.handleCatchAndCollect {
            loading.value = false
        }
    }
}

/**
 * Renders the dialog inside the app theme, so the preview goes through the same loading path as
 * the real screen.
 */
@Preview
@Composable
fun DialogAddressesListPreview() {
    AndroidTheme {
        DialogAddressesList()
    }
}
