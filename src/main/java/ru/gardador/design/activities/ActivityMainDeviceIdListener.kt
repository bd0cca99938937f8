/*
 * Receives the AppMetrica device id and, if it is non-blank, forwards it to
 * sendDeviceMetricIdAndCollect on a new IO coroutine.
 */
package ru.gardador.design.activities

import com.yandex.metrica.AppMetricaDeviceIDListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class ActivityMainDeviceIdListener(private val activity: ActivityMain) :
    AppMetricaDeviceIDListener {
    override fun onLoaded(deviceId: String?) {
        // A null id becomes an empty string, so null, empty and whitespace-only ids all fail the
        // isNotBlank check and send nothing.
        val safeId: String = deviceId ?: ""
        if (safeId.isNotBlank()) {
            CoroutineScope(Dispatchers.IO).launch {
                sendDeviceMetricIdAndCollect(activity, safeId)
            }
        }
    }

    override fun onError(reason: AppMetricaDeviceIDListener.Reason) {}
}
