/*
 * Opens the device dialer with the support phone number, for use as a click callback.
 */
package ru.gardador.design.screens.order

import android.content.Context
import ru.gardador.design.openUserDial

internal class CallSupportAction(
    private val ctx: Context,
    private val phoneSupport: String,
) : () -> Unit {

    override fun invoke() {
        ctx.openUserDial(phoneSupport)
    }
}
