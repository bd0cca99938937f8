package ru.gardador.design.screens.menu.favouriteaddresses

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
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
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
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
import ru.gardador.api.data.api.address.FavouriteAddress
import ru.gardador.api.handleCatchAndCollect
import ru.gardador.api.utils.ExceptionCatcher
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
import ru.gardador.design.theme.AndroidTheme
import ru.gardador.design.theme.COLOR_LIGHT_GRAY

@Composable
fun DialogAddressInfo() {
    var name by remember { mutableStateOf("") }

    var address by remember { mutableStateOf("") }

    // Pulls name and address from Variables. The selected favourite wins over the saved one, and
    // name ends up as "" when neither has one.
    fun updateAddress() {
        val savedFavouriteAddress = Variables.instance.savedFavouriteAddress
        // A non-blank saved address overrides the address of the selected favourite
        if (savedFavouriteAddress.address.isNotBlank()) {
            Variables.instance.selectedFavouriteAddress?.address = savedFavouriteAddress.address
        }

        address = Variables.instance.selectedFavouriteAddress?.address
            ?: Variables.instance.savedFavouriteAddress.address
        name = Variables.instance.selectedFavouriteAddress?.name
            ?: Variables.instance.savedFavouriteAddress.name ?: ""
    }

    LaunchedEffect(Unit) {
        updateAddress()
    }

    // DialogLevelInfo() is the value used until the LiveData delivers one.
    val canShowDavouriteAddress by SyncProtoRes.DIALOG_LEVEL_4.observeAsState(DialogLevelInfo())

    // This also runs on first composition. Whenever DIALOG_LEVEL_4 stops showing its dialog, for
    // example after a point is picked on the map, the fields are re-read from Variables. Running
    // updateAddress twice gives the same result, because the first run already copied the saved
    // address into the selected one.
    LaunchedEffect(canShowDavouriteAddress.canShowDialog) {
        if (!canShowDavouriteAddress.canShowDialog) {
            updateAddress()
        }
    }

    val host = rememberCoroutineHost()
    val toastHost = rememberToastHost()
    val utils = rememberApiUtils()
    val modelFactory = rememberModelFactory()
    val model: SearchModel = viewModel(factory = modelFactory)

    // Read only once per composition lifetime. updateAddress does not refresh this value, unlike
    // name and address.
    var comment by remember {
        mutableStateOf(
            Variables.instance.selectedFavouriteAddress?.comment
                ?: Variables.instance.savedFavouriteAddress.comment
        )
    }

    var isAlertShow by remember { mutableStateOf(false) }
    var isLoading by remember { mutableStateOf(false) }
    val interactionSourcePick = remember { MutableInteractionSource() }

    var iconReloadColorAddress by remember { mutableStateOf(COLOR_LIGHT_GRAY) }

    // Always sends savedFavouriteAddress, whether the button or the alert started it. The local
    // model is updated only when the request emits, and isLoading is reset on both success and
    // error.
    fun saveAddress() {
        host.launch {
            isLoading = true
            val savedFavouriteAddress = Variables.instance.savedFavouriteAddress
            utils.addFavouriteAddress(savedFavouriteAddress)
                .onEach {
                    model.saveAddress(savedFavouriteAddress)
                    isLoading = false
                }
                .handleCatchAndCollect { error ->
                    isLoading = false
                    toastHost.showToast(error.message.orEmpty())
                }
        }
    }

    // On success only the loading flag changes. Unlike saveAddress, the local model is not
    // touched.
    fun updateAddressRequest(favouriteAddress: FavouriteAddress) {
        host.launch {
            isLoading = true
            utils.updateFavouriteAddress(favouriteAddress)
                .onEach {
                    isLoading = false
                }
                .handleCatchAndCollect { error ->
                    isLoading = false
                    toastHost.showToast(error.message.orEmpty())
                }
        }
    }

    val isPickedPick by interactionSourcePick.collectIsPressedAsState()

    // Pressing the arrow icon opens map-point selection. Setting pickMapPointBackStack before the
    // sheet change means the picker sees FromFavouriteAddress when it opens. This block runs on
    // every composition while the icon stays pressed.
    if (isPickedPick) {
        SyncProtoRes.BACK_STACK.postValue(BottomSheetEnums.SettingFavouriteAddressesInfo)
        Variables.instance.pickMapPointBackStack = SelectPointStack.FromFavouriteAddress
        SyncProtoRes.BACK_STACK.postValue(BottomSheetEnums.SettingFavouriteAddresses)
        SyncProtoRes.CURRENT_SHEET_STATE.postValue(BottomSheetEnums.SettingFavouriteAddressSelectPointOnMap)
    }

    if (isAlertShow) {
        AlertDialog(
            onDismissRequest = { isAlertShow = false },
            confirmButton = {
                TextButton(onClick = {
                    isAlertShow = false
                    saveAddress()
                }) {
                    Text(text = stringResource(R.string.save))
                }
            },
            dismissButton = {
                TextButton(onClick = { isAlertShow = false }) {
                    Text(text = stringResource(R.string.cancel))
                }
            },
            title = {
                Text(text = stringResource(R.string.address_detected))
            },
            text = {
                Text(text = stringResource(R.string.do_you_want_to_save_address))
            }
        )
    }

    val focusRequesterSearch = remember { FocusRequester() }

    // requestFocus throws if the focus requester is not yet attached to the field, so the short
    // delay gives the list time to compose it. CAN_SHOW_KEYBOARD is cleared only after focus
    // succeeds, so after a failure the next opening tries again.
    LaunchedEffect(Unit) {
        if (Variables.instance.CAN_SHOW_KEYBOARD) {
            try {
                delay(100L)
                focusRequesterSearch.requestFocus()
                Variables.instance.CAN_SHOW_KEYBOARD = false
            } catch (e: Exception) {
                ExceptionCatcher.print(e)
            }
        }
    }

    // The title and the remove link both depend on whether a favourite is selected at composition
    // time.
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
                        .clickable {
                            isAlertShow = true
                        }
                )
            }
        },
        actions = {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Updates the address when a favourite is selected, and creates a new one
                // otherwise.
                BrandButton(
                    isLoading = isLoading,
                    text = stringResource(R.string.save),
                    modifier = Modifier.fillMaxWidth(),
                    onClick = {
                        val selectedFavouriteAddress = Variables.instance.selectedFavouriteAddress
                        if (selectedFavouriteAddress != null) {
                            updateAddressRequest(selectedFavouriteAddress)
                        } else {
                            saveAddress()
                        }
                    })
                Spacer(modifier = Modifier.height(16.dp))
            }
        },
        lazyContent = {
            item {
                Column {
                    // Edits go to both the selected and the saved favourite, so whichever save
                    // path the button takes sends the current name.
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

                    // The color follows focus on the name field, set in onFocusChanged above.
                    HorizontalDivider(color = iconReloadColorAddress)

                    // Read-only. The address changes only through the map pick started by the
                    // trailing icon.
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
                                    .clickable(
                                        interactionSource = interactionSourcePick,
                                        indication = null
                                    ) {},
                                imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
                                contentDescription = null
                            )
                        }
                    )

                    // Written to both objects for the same reason as the name field.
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

@Composable
fun DialogAddressInfoPreview() {
    AndroidTheme {
        DialogAddressInfo()
    }
}
