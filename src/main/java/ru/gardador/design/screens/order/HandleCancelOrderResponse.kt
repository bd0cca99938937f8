/*
 * Finishes a cancel request. On both outcomes it clears the cancelling flag and loading screen
 * first. On success it reloads search data, closes the sheet and sets the audio state to
 * CancelOrder. On failure it only shows the server's error text.
 */
package ru.gardador.design.screens.order

import ru.gardador.api.data.api.BaseRespond
import ru.gardador.api.interfaces.ToastHost
import ru.gardador.design.enums.AudioState
import ru.gardador.design.enums.BottomSheetEnums
import ru.gardador.design.models.SearchModel
import ru.gardador.design.prefs.AppVars
import ru.gardador.design.prefs.SyncProtoRes
import ru.gardador.design.prefs.Variables

// Обработка ответа сервера на отмену заказа: при успехе сбрасывает экран заказа, иначе показывает ошибку.
internal fun handleCancelOrderResponse(respond: BaseRespond<String>, toastHost: ToastHost) {
    Variables.getInstance().setOrderIsCancelling(false)
    AppVars.getInstance().SHOW_LOADING_SCREEN.postValue(false)
    if (respond.isSuccess()) {
        // When SearchModel.INSTANCE is null the reload is skipped, but the sheet still closes.
        SearchModel.INSTANCE?.loadFromCache(true)
        SyncProtoRes.CURRENT_SHEET_STATE.postValue(BottomSheetEnums.None)
        Variables.getInstance().audioStateLive.postValue(AudioState.CancelOrder)
    } else {
        toastHost.show(respond.getErrorMessage())
    }
}
