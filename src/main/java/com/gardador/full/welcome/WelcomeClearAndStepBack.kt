/*
 * Steps the welcome walkthrough back by one stage and resets its animations. It first hands every
 * held Lottie controller and composition result to clearStates. It then rewrites the shared
 * currentState to the start phase of the preceding stage. The class is itself a () -> Unit, so it
 * can be passed wherever a plain no-argument callback is expected.
 */
package com.gardador.full.welcome

import androidx.compose.runtime.MutableState
import com.airbnb.lottie.compose.LottieAnimatable
import com.airbnb.lottie.compose.LottieCompositionResult
import com.gardador.full.enums.CurrentAnimateWelcome
import kotlinx.coroutines.CoroutineScope

/**
 * Очищение и возврат анимации на предыдущий шаг старта приложения
 */
internal class WelcomeClearAndStepBack (
    private val scope: CoroutineScope,
    private val secondAnimationStartController: LottieAnimatable,
    private val secondAnimationCloseController: LottieAnimatable,
    private val thirdAnimationStartController: LottieAnimatable,
    private val thirdAnimationCloseController: LottieAnimatable,
    private val fourthAnimationStartController: LottieAnimatable,
    private val fourthAnimationCloseController: LottieAnimatable,
    private val fifthAnimationStartController: LottieAnimatable,
    private val fifthAnimationCloseController: LottieAnimatable,
    private val sixthAnimationStartController: LottieAnimatable,
    private val sixthAnimationCloseController: LottieAnimatable,
    private val lastAnimationStartController: LottieAnimatable,
    private val secondAnimationStart: LottieCompositionResult,
    private val secondAnimationClose: LottieCompositionResult,
    private val thirdAnimationStart: LottieCompositionResult,
    private val thirdAnimationClose: LottieCompositionResult,
    private val fourthAnimationStart: LottieCompositionResult,
    private val fourthAnimationClose: LottieCompositionResult,
    private val fifthAnimationStart: LottieCompositionResult,
    private val fifthAnimationClose: LottieCompositionResult,
    private val sixthAnimationStart: LottieCompositionResult,
    private val sixthAnimationClose: LottieCompositionResult,
    private val lastAnimationStart: LottieCompositionResult,
    private val currentState: MutableState<CurrentAnimateWelcome>,
) : () -> Unit {
    // Each call moves at most one stage back; repeated calls walk down until FirstStart, after
    // which only the clearing runs.
    override fun invoke() {
        // Runs before currentState changes. Whatever clearStates does to the controllers is
        // therefore already done when observers of currentState react to the earlier stage.
        clearStates(
            scope,
            secondAnimationStartController,
            secondAnimationCloseController,
            thirdAnimationStartController,
            thirdAnimationCloseController,
            fourthAnimationStartController,
            fourthAnimationCloseController,
            fifthAnimationStartController,
            fifthAnimationCloseController,
            sixthAnimationStartController,
            sixthAnimationCloseController,
            lastAnimationStartController,
            secondAnimationStart,
            secondAnimationClose,
            thirdAnimationStart,
            thirdAnimationClose,
            fourthAnimationStart,
            fourthAnimationClose,
            fifthAnimationStart,
            fifthAnimationClose,
            sixthAnimationStart,
            sixthAnimationClose,
            lastAnimationStart
        )
        // Both phases of a stage map to the Start of the previous stage, so stepping back always
        // replays that stage from its beginning. For example, ThirdStart and ThirdEnd both become
        // SecondStart.
        when (currentState.value) {
            CurrentAnimateWelcome.SecondStart,
            CurrentAnimateWelcome.SecondEnd -> {
                // Second is the earliest stage this method leaves. FirstStart matches no branch,
                // reaches else and stays unchanged.
                currentState.value = CurrentAnimateWelcome.FirstStart
            }

            CurrentAnimateWelcome.ThirdStart,
            CurrentAnimateWelcome.ThirdEnd -> {
                currentState.value = CurrentAnimateWelcome.SecondStart
            }

            CurrentAnimateWelcome.FourthStart,
            CurrentAnimateWelcome.FourthEnd -> {
                currentState.value = CurrentAnimateWelcome.ThirdStart
            }

            CurrentAnimateWelcome.FifthStart,
            CurrentAnimateWelcome.FifthEnd -> {
                currentState.value = CurrentAnimateWelcome.FourthStart
            }

            CurrentAnimateWelcome.SixthStart,
            CurrentAnimateWelcome.SixthEnd -> {
                currentState.value = CurrentAnimateWelcome.FifthStart
            }

            // SeventhStart has no End phase in the enum, so this is the only single-value branch;
            // it goes back to SixthStart.
            CurrentAnimateWelcome.SeventhStart -> {
                currentState.value = CurrentAnimateWelcome.SixthStart
            }

            else -> Unit
        }
    }
}
