/*
 * Requests the device metric id send through apiUtils, passes each emitted response to
 * handleMetricIdResponse, then collects the flow through handleCatchAndCollect.
 */
package ru.gardador.design.activities

import kotlinx.coroutines.flow.onEach
import ru.gardador.api.handleCatchAndCollect

internal suspend fun sendDeviceMetricIdAndCollect(activity: ActivityMain, deviceId: String) {
    activity.apiUtils.sendDeviceMetricId(deviceId)
        .onEach { respond -> handleMetricIdResponse(respond) }
        .handleCatchAndCollect()
}
