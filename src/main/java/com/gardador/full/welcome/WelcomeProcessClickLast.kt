package com.gardador.full.welcome

import android.content.Context

/**
 * Нажатие на кнопку завершения старта приложения
 */
internal class WelcomeProcessClickLast (
    private val context: Context,
) : () -> Unit {
    /**
     * This is the same finishing call used by confirming and by stepping forward from
     * SeventhStart.
     */
    override fun invoke() {
        processClickLast(context)
    }
}
