package com.gardador.full.welcome

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.airbnb.lottie.compose.LottieAnimatable
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionResult
import com.gardador.full.enums.CurrentAnimateWelcome

// Draws the welcome animation that belongs to the current step, driven by its controller.
@Composable
private fun processAnimations(
    secondAnimationStartController: LottieAnimatable,
    secondAnimationCloseController: LottieAnimatable,
    thirdAnimationStartController: LottieAnimatable,
    thirdAnimationCloseController: LottieAnimatable,
    fourthAnimationStartController: LottieAnimatable,
    fourthAnimationCloseController: LottieAnimatable,
    fifthAnimationStartController: LottieAnimatable,
    fifthAnimationCloseController: LottieAnimatable,
    sixthAnimationStartController: LottieAnimatable,
    sixthAnimationCloseController: LottieAnimatable,
    lastAnimationStartController: LottieAnimatable,

    secondAnimationStart: LottieCompositionResult,
    secondAnimationClose: LottieCompositionResult,

    thirdAnimationStart: LottieCompositionResult,
    thirdAnimationClose: LottieCompositionResult,

    fourthAnimationStart: LottieCompositionResult,
    fourthAnimationClose: LottieCompositionResult,

    fifthAnimationStart: LottieCompositionResult,
    fifthAnimationClose: LottieCompositionResult,

    sixthAnimationStart: LottieCompositionResult,
    sixthAnimationClose: LottieCompositionResult,

    lastAnimationStart: LottieCompositionResult,

    modifier: Modifier = Modifier,
    welcome: CurrentAnimateWelcome
) {
    // The caller's modifier sets the bounds of this Box. Each animation below fills those bounds.
    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart
    ) {
        // Only one animation is composed at a time. When welcome changes, the previous
        // LottieAnimation leaves composition, so the matching controller must already be running
        // for the new step. Any value not listed below falls to the empty else branch and leaves
        // the box blank.
        when (welcome) {

            CurrentAnimateWelcome.SecondStart -> {
                // Progress is passed as a lambda so the controller's value is read at draw time.
                // Frames can then advance without recomposing this function.
                // clipToCompositionBounds keeps drawing inside the composition's own bounds.
                LottieAnimation(
                    composition = secondStartComposition(result = secondAnimationStart),
                    progress = { secondAnimationStartController.progress },
                    modifier = Modifier
                        .fillMaxWidth()
                        .fillMaxHeight(),
                    maintainOriginalImageBounds = false,
                    clipToCompositionBounds = true
                )
            }

            // The closing half of a step has its own composition and controller. Advancing the
            // start controller has no effect while this branch is shown.
            CurrentAnimateWelcome.SecondEnd -> {
                LottieAnimation(
                    composition = secondEndComposition(result = secondAnimationClose),
                    progress = { secondAnimationCloseController.progress },
                    modifier = Modifier
                        .fillMaxWidth()
                        .fillMaxHeight(),
                    maintainOriginalImageBounds = false,
                    clipToCompositionBounds = true
                )
            }

            // Every step follows the same pairing. Start states read the step's start controller
            // and End states read its close controller, so a caller must drive the one that
            // matches welcome.
            CurrentAnimateWelcome.ThirdStart -> {
                LottieAnimation(
                    composition = thirdStartComposition(result = thirdAnimationStart),
                    progress = { thirdAnimationStartController.progress },
                    modifier = Modifier
                        .fillMaxWidth()
                        .fillMaxHeight(),
                    maintainOriginalImageBounds = false,
                    clipToCompositionBounds = true
                )
            }

            CurrentAnimateWelcome.ThirdEnd -> {
                LottieAnimation(
                    composition = thirdEndComposition(result = thirdAnimationClose),
                    progress = { thirdAnimationCloseController.progress },
                    modifier = Modifier
                        .fillMaxWidth()
                        .fillMaxHeight(),
                    maintainOriginalImageBounds = false,
                    clipToCompositionBounds = true
                )
            }

            CurrentAnimateWelcome.FourthStart -> {
                LottieAnimation(
                    composition = fourthStartComposition(result = fourthAnimationStart),
                    progress = { fourthAnimationStartController.progress },
                    modifier = Modifier
                        .fillMaxWidth()
                        .fillMaxHeight(),
                    maintainOriginalImageBounds = false,
                    clipToCompositionBounds = true
                )
            }

            CurrentAnimateWelcome.FourthEnd -> {
                LottieAnimation(
                    composition = fourthEndComposition(result = fourthAnimationClose),
                    progress = { fourthAnimationCloseController.progress },
                    modifier = Modifier
                        .fillMaxWidth()
                        .fillMaxHeight(),
                    maintainOriginalImageBounds = false,
                    clipToCompositionBounds = true
                )
            }

            CurrentAnimateWelcome.FifthStart -> {
                LottieAnimation(
                    composition = fifthStartComposition(result = fifthAnimationStart),
                    progress = { fifthAnimationStartController.progress },
                    modifier = Modifier
                        .fillMaxWidth()
                        .fillMaxHeight(),
                    maintainOriginalImageBounds = false,
                    clipToCompositionBounds = true
                )
            }

            CurrentAnimateWelcome.FifthEnd -> {
                LottieAnimation(
                    composition = fifthEndComposition(result = fifthAnimationClose),
                    progress = { fifthAnimationCloseController.progress },
                    modifier = Modifier
                        .fillMaxWidth()
                        .fillMaxHeight(),
                    maintainOriginalImageBounds = false,
                    clipToCompositionBounds = true
                )
            }

            CurrentAnimateWelcome.SixthStart -> {
                LottieAnimation(
                    composition = sixthStartComposition(result = sixthAnimationStart),
                    progress = { sixthAnimationStartController.progress },
                    modifier = Modifier
                        .fillMaxWidth()
                        .fillMaxHeight(),
                    maintainOriginalImageBounds = false,
                    clipToCompositionBounds = true
                )
            }

            CurrentAnimateWelcome.SixthEnd -> {
                LottieAnimation(
                    composition = sixthEndComposition(result = sixthAnimationClose),
                    progress = { sixthAnimationCloseController.progress },
                    modifier = Modifier
                        .fillMaxWidth()
                        .fillMaxHeight(),
                    maintainOriginalImageBounds = false,
                    clipToCompositionBounds = true
                )
            }

            // The final step has only a start animation and no End branch. It takes the
            // lastAnimation parameters rather than seventh-named ones.
            CurrentAnimateWelcome.SeventhStart -> {
                LottieAnimation(
                    composition = seventhStartComposition(result = lastAnimationStart),
                    progress = { lastAnimationStartController.progress },
                    modifier = Modifier
                        .fillMaxWidth()
                        .fillMaxHeight(),
                    maintainOriginalImageBounds = false,
                    clipToCompositionBounds = true
                )
            }

            else -> {}
        }
    }
}
