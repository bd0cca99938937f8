/*
 * Stores new client options in the shared Variables singleton, then has the activity re-read its
 * order.
 */
package ru.gardador.design.activities

import ru.gardador.api.data.api.options.ClientOptions
import ru.gardador.design.prefs.Variables

internal fun applyClientOptions(activity: ActivityMain, options: ClientOptions) {
    Variables.instance.clientOptions = options
    activity.readOrder()
}
