/*
 * A suspend block, run inside a coroutine scope, that asks ApiUtils to delete the account. It
 * sends each response of the returned flow to DeleteAccountResultHandler.
 */
package ru.gardador.design.screens.menu

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.onEach
import ru.gardador.api.handleCatchAndCollect
import ru.gardador.api.interfaces.ToastHost
import ru.gardador.api.utils.modules.ApiUtils
import ru.gardador.design.base.BaseActivity

internal class DeleteAccountCollector(
    private val apiUtils: ApiUtils,
    private val baseActivity: BaseActivity,
    private val toastHost: ToastHost
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // onEach only attaches the handler, which runs once for each emitted response. The chain
        // does nothing until handleCatchAndCollect collects it.
        apiUtils.deleteAccount().onEach(
            DeleteAccountResultHandler(
                baseActivity = baseActivity,
                toastHost = toastHost
            )
        ).handleCatchAndCollect()
    }
}
