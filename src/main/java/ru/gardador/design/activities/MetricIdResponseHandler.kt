/*
 * Receives each response emitted by the device metric id request flow.
 */
package ru.gardador.design.activities

import ru.gardador.api.data.api.BaseRespond

internal fun handleMetricIdResponse(respond: BaseRespond<String>) {
}
