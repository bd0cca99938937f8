/*
 * Starts the activity's sync loop, which throws if syncModel is null, then registers an
 * ActivityNetworkCallback.
 */
package ru.gardador.design.activities

internal fun startSyncAndNetworkCallback(activity: ActivityMain) {
    activity.syncModel!!.runSyncLoop()
    activity.deviceUtils.requestNetworkCallback(ActivityNetworkCallback(activity))
}
