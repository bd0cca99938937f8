package com.gardador.full.welcome

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.compose.LottieAnimatable
import com.airbnb.lottie.compose.LottieAnimationState
import com.airbnb.lottie.compose.LottieCompositionResult
import com.gardador.full.enums.CurrentAnimateWelcome
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.gardador.design.extensions.processWelcomeScreen
import ru.gardador.design.utils.AppMetrics

// Small helpers that read values from Compose state holders, the click handler for the last
// welcome step, and the coroutine that resets every welcome animation to its start composition.

private val welcomeAnimateHostCurrent: (MutableState<CurrentAnimateWelcome>) -> CurrentAnimateWelcome = { it.value }

/**
 * Reading a state through these helpers inside composition subscribes the caller to changes of
 * that state.
 */
private val readIntState: (MutableIntState) -> Int = { it.intValue }

private val readFirstText: (MutableState<String>) -> String = { it.value }

private val readSecondText: (MutableState<String>) -> String = { it.value }

private val readFirstComposition: (LottieCompositionResult) -> LottieComposition? = { it.value }

/**
 * LottieAnimationState.value is the current progress, from 0 to 1.
 */
private val readProgress: (LottieAnimationState) -> Float = { it.value }

private val readSecondStartComposition: (LottieCompositionResult) -> LottieComposition? = { it.value }

private val readSecondCloseComposition: (LottieCompositionResult) -> LottieComposition? = { it.value }

private val readThirdStartComposition: (LottieCompositionResult) -> LottieComposition? = { it.value }

private val readThirdCloseComposition: (LottieCompositionResult) -> LottieComposition? = { it.value }

private val readFourthStartComposition: (LottieCompositionResult) -> LottieComposition? = { it.value }

private val readFourthCloseComposition: (LottieCompositionResult) -> LottieComposition? = { it.value }

private val readFifthStartComposition: (LottieCompositionResult) -> LottieComposition? = { it.value }

private val readFifthCloseComposition: (LottieCompositionResult) -> LottieComposition? = { it.value }

private val readSixthStartComposition: (LottieCompositionResult) -> LottieComposition? = { it.value }

private val readSixthCloseComposition: (LottieCompositionResult) -> LottieComposition? = { it.value }

private val readLastStartComposition: (LottieCompositionResult) -> LottieComposition? = { it.value }

/**
 * The done event is sent before processWelcomeScreen runs, so it is recorded first.
 */
private fun processClickLast(context: Context) {
    AppMetrics.Welcome.onDone()
    processWelcomeScreen(context = context)
}

/**
 * Resets the start and close animations of steps two to six and the start animation of the last
 * step to progress 0, pairing each animatable with its own composition result. The function
 * returns as soon as the coroutine is launched, before any reset has run.
 */
@Suppress("LongParameterList")
private fun clearStates(
    coroutineScope: CoroutineScope,
    secondAnimateStartAnimatable: LottieAnimatable,
    secondAnimateCloseAnimatable: LottieAnimatable,
    thirdAnimateStartAnimatable: LottieAnimatable,
    thirdAnimateCloseAnimatable: LottieAnimatable,
    fourthAnimateStartAnimatable: LottieAnimatable,
    fourthAnimateCloseAnimatable: LottieAnimatable,
    fifthAnimateStartAnimatable: LottieAnimatable,
    fifthAnimateCloseAnimatable: LottieAnimatable,
    sixthAnimateStartAnimatable: LottieAnimatable,
    sixthAnimateCloseAnimatable: LottieAnimatable,
    lastAnimateStartAnimatable: LottieAnimatable,
    secondAnimateStart: LottieCompositionResult,
    secondAnimateClose: LottieCompositionResult,
    thirdAnimateStart: LottieCompositionResult,
    thirdAnimateClose: LottieCompositionResult,
    fourthAnimateStart: LottieCompositionResult,
    fourthAnimateClose: LottieCompositionResult,
    fifthAnimateStart: LottieCompositionResult,
    fifthAnimateClose: LottieCompositionResult,
    sixthAnimateStart: LottieCompositionResult,
    sixthAnimateClose: LottieCompositionResult,
    lastAnimateStart: LottieCompositionResult
) {
    // The snapTo calls suspend and run one after another in this single coroutine. If the scope is
    // cancelled partway through, the later animatables keep their old state.
    coroutineScope.launch {
        // Each composition is read when its snapTo runs, not when clearStates is called. A result
        // that has not loaded yet gives null here.
        secondAnimateStartAnimatable.snapTo(composition = readSecondStartComposition.invoke(secondAnimateStart), progress = 0f)
        secondAnimateCloseAnimatable.snapTo(composition = readSecondCloseComposition.invoke(secondAnimateClose), progress = 0f)
        thirdAnimateStartAnimatable.snapTo(composition = readThirdStartComposition.invoke(thirdAnimateStart), progress = 0f)
        thirdAnimateCloseAnimatable.snapTo(composition = readThirdCloseComposition.invoke(thirdAnimateClose), progress = 0f)
        fourthAnimateStartAnimatable.snapTo(composition = readFourthStartComposition.invoke(fourthAnimateStart), progress = 0f)
        fourthAnimateCloseAnimatable.snapTo(composition = readFourthCloseComposition.invoke(fourthAnimateClose), progress = 0f)
        fifthAnimateStartAnimatable.snapTo(composition = readFifthStartComposition.invoke(fifthAnimateStart), progress = 0f)
        fifthAnimateCloseAnimatable.snapTo(composition = readFifthCloseComposition.invoke(fifthAnimateClose), progress = 0f)
        sixthAnimateStartAnimatable.snapTo(composition = readSixthStartComposition.invoke(sixthAnimateStart), progress = 0f)
        sixthAnimateCloseAnimatable.snapTo(composition = readSixthCloseComposition.invoke(sixthAnimateClose), progress = 0f)
        lastAnimateStartAnimatable.snapTo(composition = readLastStartComposition.invoke(lastAnimateStart), progress = 0f)
    }
}
