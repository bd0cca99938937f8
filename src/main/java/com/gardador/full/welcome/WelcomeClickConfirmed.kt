/*
 * Handles the answer to the final confirmation. True finishes the walkthrough through
 * processClickLast with the context; false resets the shared state to SecondStart, replaying from
 * stage two.
 */
package com.gardador.full.welcome

import android.content.Context
import androidx.compose.runtime.MutableState
import com.gardador.full.enums.CurrentAnimateWelcome

/**
 * Подтверждение окончания старта приложения
 */
internal class WelcomeClickConfirmed (
    private val context: Context,
    private val currentState: MutableState<CurrentAnimateWelcome>,
) : (Boolean) -> Unit {
    override fun invoke(confirm: Boolean) {
        if (confirm) processClickLast(context)
        else currentState.value = CurrentAnimateWelcome.SecondStart
    }
}
