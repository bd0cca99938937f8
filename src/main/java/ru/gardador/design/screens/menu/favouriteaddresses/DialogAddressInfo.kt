/*
 * Renders the form for creating or editing one favourite address in a bottom-sheet dialog, and
 * launches the network calls that add or update it. The composable keeps local copies of name,
 * address and comment, but reads and writes two shared slots on Variables.instance: the selected
 * favourite, present when editing, and the saved draft, used when creating and as a fallback. Name
 * and comment edits are written into both slots, so the values are still there after a trip to the
 * map picker and back. saveAddress and updateAddress set the loading flag, call ApiUtils, and pass
 * each emitted result or caught error to separate handlers along with that flag.
 */
package ru.gardador.design.screens.menu.favouriteaddresses

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.onEach
import ru.gardador.api.data.CoroutineHost
import ru.gardador.api.data.api.address.FavouriteAddress
import ru.gardador.api.handleCatchAndCollect
import ru.gardador.api.interfaces.ToastHost
import ru.gardador.api.utils.ExceptionCatcher
import ru.gardador.api.utils.modules.ApiUtils
import ru.gardador.design.R
import ru.gardador.design.components.BaseDialog
import ru.gardador.design.components.BrandButton
import ru.gardador.design.components.BrandText
import ru.gardador.design.components.BrandTextField
import ru.gardador.design.data.DialogLevelInfo
import ru.gardador.design.enums.BottomSheetEnums
import ru.gardador.design.enums.SelectPointStack
import ru.gardador.design.extensions.rememberApiUtils
import ru.gardador.design.extensions.rememberCoroutineHost
import ru.gardador.design.extensions.rememberModelFactory
import ru.gardador.design.extensions.rememberToastHost
import ru.gardador.design.models.SearchModel
import ru.gardador.design.prefs.SyncProtoRes
import ru.gardador.design.prefs.Variables
import ru.gardador.design.theme.COLOR_LIGHT_GRAY

@Composable
fun DialogAddressInfo() {
    // Starts empty; the first LaunchedEffect fills it from the shared slots after the first frame.
    var name by remember { mutableStateOf("") }

    var address by remember { mutableStateOf("") }

    // Calls to updateAddress() inside this composable resolve to this local function, not to the
    // top-level updateAddress at the end of the file.
    fun updateAddress() {
        val savedFavouriteAddress = Variables.instance.savedFavouriteAddress
        // A non-blank saved address overrides the address of the selected favourite
        if (savedFavouriteAddress.address.isNotBlank()) {
            Variables.instance.selectedFavouriteAddress?.address = savedFavouriteAddress.address
        }

        // Example: editing a favourite whose address is "A" while the draft holds "B" makes the
        // selected favourite "B", so the field shows "B". When creating, the selected favourite is
        // null and the draft address is used. The draft name can be null, hence the final fallback
        // to "".
        address = Variables.instance.selectedFavouriteAddress?.address
            ?: Variables.instance.savedFavouriteAddress.address
        name = Variables.instance.selectedFavouriteAddress?.name
            ?: Variables.instance.savedFavouriteAddress.name ?: ""
    }

    // Keyed on Unit, so it runs once when the dialog enters composition.
    LaunchedEffect(Unit) {
        updateAddress()
    }

    // DialogLevelInfo() is only the default used until the LiveData has emitted a value.
    val canShowDavouriteAddress by SyncProtoRes.DIALOG_LEVEL_4.observeAsState(DialogLevelInfo())

    // Keyed on the boolean, so it runs on first composition and on each change, but reloads only
    // when the flag is false.
    LaunchedEffect(canShowDavouriteAddress.canShowDialog) {
        if (!canShowDavouriteAddress.canShowDialog) {
            updateAddress()
        }
    }

    val host = rememberCoroutineHost()
    val toastHost = rememberToastHost()
    val utils = rememberApiUtils()
    val modelFactory = rememberModelFactory()
    // The same SearchModel instance is passed to both the removal and the save actions.
    val model: SearchModel = viewModel(factory = modelFactory)

    // Read once through remember; unlike name and address, updateAddress does not refresh it.
    var comment by remember {
        mutableStateOf(
            Variables.instance.selectedFavouriteAddress?.comment
                ?: Variables.instance.savedFavouriteAddress.comment
        )
    }

    val isAlertShow = remember { mutableStateOf(false) }
    // Kept as a MutableState, not a delegate, so the actions and coroutines can change it. The
    // line below reads it for the button.
    val isLoadingState = remember { mutableStateOf(false) }
    val isLoading by isLoadingState

    // Colour of the divider under the name field: Gray while that field has focus,
    // COLOR_LIGHT_GRAY otherwise.
    var iconReloadColorAddress by remember { mutableStateOf(COLOR_LIGHT_GRAY) }

    // Removing asks first; the confirmation deletes the address on the server and in the search
    // model, then returns to the list.
    if (isAlertShow.value) {
        AlertDialog(
            onDismissRequest = HideRemoveDialogAction(isAlertShow),
            confirmButton = {
                TextButton(onClick = RemoveAddressAction(host, isAlertShow, utils, isLoadingState, model, toastHost)) {
                    RemoveButtonText()
                }
            },
            dismissButton = {
                TextButton(onClick = HideRemoveDialogAction(isAlertShow)) {
                    CancelButtonText()
                }
            },
            title = { WarningTitle() },
            text = { RemoveConfirmText() }
        )
    }

    val focusRequesterSearch = remember { FocusRequester() }

    LaunchedEffect(Unit) {
        if (Variables.instance.CAN_SHOW_KEYBOARD) {
            try {
                // requestFocus throws if the requester is not yet attached to a composed field, so
                // the short delay gives the name field time to attach. The flag is cleared only
                // after a successful request; if the request throws, the flag stays set.
                delay(100L)
                focusRequesterSearch.requestFocus()
                Variables.instance.CAN_SHOW_KEYBOARD = false
            } catch (e: Exception) {
                ExceptionCatcher.print(e)
            }
        }
    }

    // The same null check also decides whether the Remove link appears in the content slot.
    val title = if (Variables.instance.selectedFavouriteAddress != null) {
        stringResource(R.string.change_address)
    } else {
        stringResource(R.string.new_address)
    }

    BaseDialog(
        modifier = Modifier
            .fillMaxHeight(1f)
            .imePadding(),
        title = title,
        content = {
            if (Variables.instance.selectedFavouriteAddress != null) {
                BrandText(
                    text = stringResource(R.string.remove),
                    fontWeight = FontWeight.Bold,
                    color = Color.Gray,
                    modifier = Modifier
                        .padding(bottom = 16.dp)
                        .clickable(onClick = ShowRemoveDialogAction(isAlertShow))
                )
            }
        },
        actions = {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The spinner follows isLoadingState, and the same state object is also given to
                // the removal action.
                BrandButton(
                    isLoading = isLoading,
                    text = stringResource(R.string.save),
                    modifier = Modifier.fillMaxWidth(),
                    onClick = SaveOrUpdateAddressAction(toastHost, host, utils, isLoadingState, model))
                Spacer(modifier = Modifier.height(16.dp))
            }
        },
        lazyContent = {
            item {
                Column {
                    // With no selected favourite, the ?. write is skipped and only the draft and
                    // the local state change.
                    BrandTextField(
                        value = name,
                        onValueChange = {
                            name = it
                            Variables.instance.selectedFavouriteAddress?.name = it
                            Variables.instance.savedFavouriteAddress.name = it
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .focusRequester(focusRequesterSearch)
                            .onFocusChanged { focusState ->
                                iconReloadColorAddress =
                                    if (focusState.isFocused) Color.Gray else COLOR_LIGHT_GRAY
                            }
                    )

                    HorizontalDivider(color = iconReloadColorAddress)

                    // The no-op onValueChange makes typing leave the field unchanged. The shown
                    // address changes only when updateAddress reloads it from the shared slots.
                    BrandTextField(
                        value = address,
                        onValueChange = {},
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 12.dp),
                        trailingIcon = {
                            Icon(
                                modifier = Modifier
                                    .padding(end = 14.dp)
                                    .size(30.dp)
                                    // The map picker returns to this form (screens.md 5.4).
                                    .clickable {
                                        // Tells the map picker which flow opened it. It is set
                                        // before the sheet switch is posted.
                                        Variables.instance.pickMapPointBackStack = SelectPointStack.FromFavouriteAddress
                                        // BACK_STACK is posted before CURRENT_SHEET_STATE; both
                                        // use postValue, which delivers on the main thread.
                                        SyncProtoRes.BACK_STACK.postValue(BottomSheetEnums.SettingFavouriteAddressesInfo)
                                        SyncProtoRes.CURRENT_SHEET_STATE.postValue(BottomSheetEnums.SettingFavouriteAddressSelectPointOnMap)
                                    },
                                imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
                                contentDescription = null
                            )
                        }
                    )

                    // Mirrors the name field: updates local state, the selected favourite if
                    // present, and the draft.
                    BrandTextField(
                        value = comment,
                        onValueChange = {
                            comment = it
                            Variables.instance.selectedFavouriteAddress?.comment = it
                            Variables.instance.savedFavouriteAddress.comment = it
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 12.dp)
                    )
                }
            }
        }
    )
}

/** Adds [Variables.savedFavouriteAddress] to the favourites; the answer is handled by the save handlers. */
internal fun saveAddress(
    coroutineHost: CoroutineHost,
    apiUtils: ApiUtils,
    isLoading: MutableState<Boolean>,
    searchModel: SearchModel,
    toastMsg: ToastHost,
) {
    // The draft is read once here, so the success handler gets the same object that was sent to
    // the server.
    val address = Variables.instance.savedFavouriteAddress
    coroutineHost.launch {
        // Set inside the coroutine; no line in these two functions sets it back to false, and the
        // result handlers receive the state.
        isLoading.value = true
        // Each emitted value goes through onEach to the success handler, and errors go to the
        // handler given to handleCatchAndCollect, which also collects the flow.
        apiUtils.addFavouriteAddress(address)
            .onEach { DialogAddressInfoSaveAddressSuccess(searchModel, address, toastMsg, isLoading, it) }
            .handleCatchAndCollect { DialogAddressInfoSaveAddressError(toastMsg, isLoading, it) }
    }
}

/** Sends the edited favourite [address]; the answer is handled by the update handlers. */
internal fun updateAddress(
    coroutineHost: CoroutineHost,
    apiUtils: ApiUtils,
    isLoading: MutableState<Boolean>,
    toastHost: ToastHost,
    address: FavouriteAddress,
) {
    // Unlike saveAddress, this function takes no SearchModel, so its success handler gets only the
    // toast host, the loading state and the result.
    coroutineHost.launch {
        isLoading.value = true
        apiUtils.updateFavouriteAddress(address)
            .onEach { DialogAddressInfoUpdateAddressSuccess(toastHost, isLoading, it) }
            .handleCatchAndCollect { DialogAddressInfoUpdateAddressError(toastHost, isLoading, it) }
    }
}
