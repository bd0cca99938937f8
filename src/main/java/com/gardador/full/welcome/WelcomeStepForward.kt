/*
 * Advances the welcome walkthrough within the current stage. Each stage's Start phase becomes its
 * End phase, and SeventhStart, which has no End, calls processClickLast instead. This method never
 * moves from an End phase to the next stage's Start.
 */
package com.gardador.full.welcome

import android.content.Context
import androidx.compose.runtime.MutableState
import com.gardador.full.enums.CurrentAnimateWelcome

/**
 * Переход к следующему шагу старта приложения
 */
internal class WelcomeStepForward (
    private val currentState: MutableState<CurrentAnimateWelcome>,
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        // FirstStart and every End phase reach else and leave the state unchanged. For example,
        // FourthStart becomes FourthEnd, and a second call from FourthEnd does nothing.
        when (currentState.value) {
            CurrentAnimateWelcome.SecondStart -> {
                currentState.value = CurrentAnimateWelcome.SecondEnd
            }

            CurrentAnimateWelcome.ThirdStart -> {
                currentState.value = CurrentAnimateWelcome.ThirdEnd
            }

            CurrentAnimateWelcome.FourthStart -> {
                currentState.value = CurrentAnimateWelcome.FourthEnd
            }

            CurrentAnimateWelcome.FifthStart -> {
                currentState.value = CurrentAnimateWelcome.FifthEnd
            }

            CurrentAnimateWelcome.SixthStart -> {
                currentState.value = CurrentAnimateWelcome.SixthEnd
            }

            CurrentAnimateWelcome.SeventhStart -> {
                // No state is written in this branch, so currentState stays SeventhStart after the
                // call.
                processClickLast(context)
            }

            else -> Unit
        }
    }
}
