/*
 * Copies each connectivity change into the activity's newNetworkState and, only when the
 * connection is lost, asks the activity to re-check network capabilities.
 */
package ru.gardador.design.activities

import ru.gardador.api.interfaces.INetworkCallback

internal class ActivityNetworkCallback(private val activity: ActivityMain) : INetworkCallback {
    override fun onNetworkChange(hasConnection: Boolean) {
        activity.newNetworkState = hasConnection
        if (!hasConnection) activity.checkNetworkCapabilities()
    }
}
