/*
 * Handles a confirmed deletion of the selected favourite address. It closes the dialog, then calls
 * the server in a coroutine and raises the loading flag around the request. A failed response
 * shows the server's message. Success removes the entry from the search model, records a metric
 * and posts the favourite-address settings sheet state.
 */
package ru.gardador.design.screens.menu.favouriteaddresses

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.onEach
import ru.gardador.api.data.CoroutineHost
import ru.gardador.api.handleCatchAndCollect
import ru.gardador.api.interfaces.ToastHost
import ru.gardador.api.utils.modules.ApiUtils
import ru.gardador.design.R
import ru.gardador.design.enums.BottomSheetEnums
import ru.gardador.design.models.SearchModel
import ru.gardador.design.prefs.SyncProtoRes
import ru.gardador.design.prefs.Variables
import ru.gardador.design.utils.AppMetrics

/**
 * Подтверждение удаления: скрываем диалог и удаляем выбранный адрес на сервере и в модели поиска.
 */
internal class RemoveAddressAction(
    private val coroutineHost: CoroutineHost,
    private val showDialogRemoveAddress: MutableState<Boolean>,
    private val apiUtils: ApiUtils,
    private val isLoading: MutableState<Boolean>,
    private val searchModel: SearchModel,
    private val toastHost: ToastHost,
) : () -> Unit {

    override fun invoke() {
        // The dialog is closed before launching, so it disappears even when no address is
        // selected.
        showDialogRemoveAddress.value = false

        coroutineHost.launch {
            // The selection is read inside the coroutine; with none, nothing is requested and the
            // loading flag is left unchanged.
            val address = Variables.instance.selectedFavouriteAddress ?: return@launch
            isLoading.value = true

            apiUtils.removeFavouriteAddress(address.id)
                .onEach { response ->
                    isLoading.value = false
                    if (!response.isSuccess) {
                        val message = response.getErrorMessage()
                        toastHost.show(message)
                    } else {
                        // The search model is updated by name, not by id.
                        searchModel.removeAddress(address.name)

                        AppMetrics.MyAddresses.onRemove()
                        SyncProtoRes.CURRENT_SHEET_STATE.postValue(BottomSheetEnums.SettingFavouriteAddresses)
                    }
                }
                .handleCatchAndCollect {
                    isLoading.value = false
                    toastHost.show(R.string.same_error)
                }
        }
    }
}
