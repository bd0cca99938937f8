/*
 * Shows a splash screen on a solid blue background that plays two Lottie animations one after the
 * other. The opening animation runs first, driven by animated progress state. When it completes,
 * an effect switches a flag and starts the closing animation on a separate animatable. The flag
 * decides which of the two is drawn, so the switch happens in one recomposition.
 */
package com.gardador.full

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.tooling.preview.Preview
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.animateLottieCompositionAsState
import com.airbnb.lottie.compose.rememberLottieAnimatable
import com.airbnb.lottie.compose.rememberLottieComposition
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import kotlinx.coroutines.delay

@Composable
fun SplashScreen() {
    val openComposition by rememberLottieComposition(
        spec = LottieCompositionSpec.Asset("animations/splash/splash_screen_open.json")
    )
    // Progress runs from 0 to 1 over a single play, and the system animator scale does not change
    // or skip it.
    val openAnimationState = animateLottieCompositionAsState(
        openComposition,
        ignoreSystemAnimatorScale = true
    )

    // Set once and never reset, so the screen moves from the opening animation to the closing one
    // only once.
    var nextAnimationIsPlaying by remember { mutableStateOf(false) }

    val closeComposition by rememberLottieComposition(
        spec = LottieCompositionSpec.Asset("animations/splash/splash_screen_close.json")
    )
    val closeAnimatable = rememberLottieAnimatable()
    val systemUiController = rememberSystemUiController()
    // Once the opening animation has finished, play the closing one after a short pause
    LaunchedEffect(key1 = openAnimationState.value) {
        if (nextAnimationIsPlaying) return@LaunchedEffect
        if (openAnimationState.value >= 1f) {
            delay(300)
            // The flag is set before animating, so the box shows the closing animation from its
            // first frame.
            nextAnimationIsPlaying = true
            closeAnimatable.animate(closeComposition)
        }
    }
    // Colours the system bars the same blue as the background, with light icons; dispose leaves
    // them as set.
    DisposableEffect(systemUiController) {
        systemUiController.setSystemBarsColor(Color(0xFF0B5A9B), darkIcons = false)
        onDispose {  }
    }
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(color = Color(0xFF0B5A9B))
    ) {
        // Both branches use the same full-width, 80%-height cropped layout, so the swap keeps the
        // position.
        if (nextAnimationIsPlaying) {
            LottieAnimation(
                composition = closeComposition,
                progress = { closeAnimatable.progress },
                modifier = Modifier
                    .fillMaxWidth()
                    .fillMaxHeight(0.8f),
                contentScale = ContentScale.Crop,
                clipToCompositionBounds = false
            )
        } else {
            LottieAnimation(
                composition = openComposition,
                progress = { openAnimationState.value },
                modifier = Modifier
                    .fillMaxWidth()
                    .fillMaxHeight(0.8f),
                contentScale = ContentScale.Crop,
                clipToCompositionBounds = false
            )
        }
    }
}

@Preview
@Composable
fun SplashScreenPreview() {
    SplashScreen()
}
