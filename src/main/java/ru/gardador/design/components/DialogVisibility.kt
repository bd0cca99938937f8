/*
 * Provides paired show/hide animations for dialogs. DialogVisibility slides content up from below
 * when shown and back down when hidden. colorAnimation returns a colour that fades between a
 * hidden and a visible value. Both take their durations from the same Constants defaults, so
 * driving them with one boolean keeps the slide and the colour change in step.
 */
package ru.gardador.design.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.FastOutLinearInEasing
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import ru.gardador.design.prefs.Constants

/**
 * isVisible defaults to state, so callers may pass either one. If both are given, only isVisible
 * is used.
 */
@Composable
fun DialogVisibility(
    modifier: Modifier = Modifier,
    @Suppress("PrivatePropertyName")
    startDuration: Int = Constants.DEFAULT_ENTER_ANIMATION_DURATION,
    @Suppress("PrivatePropertyName")
    exitDuration: Int = Constants.DEFAULT_EXIT_ANIMATION_DURATION,
    state: Boolean = false,
    isVisible: Boolean = state,
    content: @Composable AnimatedVisibilityScope.() -> Unit
) {
    // Offsets of { it } use the content's full height, so the content starts and ends exactly one
    // height below its resting place. Entry decelerates and exit accelerates.
    AnimatedVisibility(
        visible = isVisible,
        modifier = modifier,
        enter = slideInVertically(
            animationSpec = tween(
                durationMillis = startDuration,
                easing = LinearOutSlowInEasing,
            ),
            initialOffsetY = { it }
        ),
        exit = slideOutVertically(
            animationSpec = tween(
                durationMillis = exitDuration,
                easing = FastOutLinearInEasing,
            ),
            targetOffsetY = { it }
        ),
        content = { content() }
    )

}

@Composable
fun colorAnimation(
    state: Boolean = false,
    hiddenColor: Color = Color.Transparent,
    visibleColor: Color = Constants.DEFAULT_DIALOG_BACKGROUND_COLOR,
    enterDuration: Int = Constants.DEFAULT_ENTER_ANIMATION_DURATION,
    exitDuration: Int = Constants.DEFAULT_EXIT_ANIMATION_DURATION,
    label: String = "color_animation",
    animationState: Boolean = state,
    workingState: Color = visibleColor,
): Color {
    // animationState selects both the target and the duration. False animates to hiddenColor over
    // exitDuration, and true animates to workingState over enterDuration. Returning .value gives
    // the current frame's colour, which updates on each recomposition.
    return animateColorAsState(
        targetValue = if (!animationState) hiddenColor else workingState,
        animationSpec = tween(durationMillis = if (!animationState) exitDuration else enterDuration),
        label = label
    ).value

}
