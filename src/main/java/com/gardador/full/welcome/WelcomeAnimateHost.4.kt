package com.gardador.full.welcome

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.compose.LottieAnimation
import com.gardador.full.enums.CurrentAnimateWelcome

import ru.gardador.design.components.BrandText
import ru.gardador.design.utils.AppMetrics

/**
 * First welcome page. The animation fills the top 55% of the screen, and the headline and buttons
 * sit over it, anchored to the bottom. onClickButton receives true from "Пропустить" and false
 * from "Начать знакомство".
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun StartPage(
    firstAnimation: LottieComposition?,
    firstAnimationProgress: Float,
    onClickButton: (isSkipClick: Boolean) -> Unit
) {
    // Children of a Box stack in order, so the Column below draws on top of the animation wherever
    // the two overlap.
    Box(
        modifier = Modifier.Companion.fillMaxSize()
        ) {
        // The Lottie animation is not rendered in the IDE preview, a red placeholder is shown instead
        val local = LocalInspectionMode.current
        if (local) {
            // The placeholder uses the same width and 55% height as the animation, so the preview
            // shows the same overlap with the text below.
            Box(
                modifier = Modifier.Companion
                    .fillMaxWidth()
                    .fillMaxHeight(0.55f)
                    .background(Color.Companion.Red),
            )
        } else {
            LottieAnimation(
                composition = firstAnimation,
                progress = { firstAnimationProgress },
                modifier = Modifier.Companion
                    .fillMaxWidth()
                    .fillMaxHeight(0.55f)
            )
        }

        // Bottom-aligned with 32dp bottom padding. The white text relies on whatever is drawn
        // behind it for contrast.
        Column(
            modifier = Modifier.Companion
                .fillMaxWidth()
                .padding(
                    start = 16.dp,
                    end = 16.dp,
                    bottom = 32.dp,
                )
                .align(alignment = Alignment.Companion.BottomCenter),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Companion.Start,
        ) {
            BrandText(
                text = "Все такси в одном приложении",
                modifier = Modifier.Companion
                    .fillMaxWidth()
                    .padding(
                        top = 16.dp
                    ),
                color = Color.Companion.White,
                fontSize = 32,
                fontWeight = FontWeight.Companion.Bold,
            )
            BrandText(
                text = "Экономьте на поездках, выбирая более выгодную стоимость, сокращайте время на заказ и получайте автомобиль даже в часы-пик без задержек.",
                modifier = Modifier.Companion
                    .fillMaxWidth()
                    .padding(
                        top = 8.dp
                    ),
                color = Color.Companion.White,
                fontSize = 16
            )
            Spacer(
                modifier = Modifier.Companion.height(
                    height = 40.dp
                )
            )
            Column(
                modifier = Modifier.Companion.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Companion.Start,
            ) {
                Box(
                    modifier = Modifier.Companion
                        .fillMaxWidth(),
                    contentAlignment = Alignment.Companion.Center
                ) {
                    Box(
                        modifier = Modifier.Companion
                            .fillMaxWidth()
                            .height(
                                height = 56.dp
                            )
                            .background(
                                color = Color.Companion.White,
                                shape = RoundedCornerShape(
                                    size = 12.dp
                                )
                            )
                            .clip(
                                shape = RoundedCornerShape(
                                    size = 12.dp
                                )
                            )
                            .combinedClickable(
                                onClick = {
                                    AppMetrics.Welcome.onStart()
                                    onClickButton.invoke(
                                        false,
                                    )
                                },
                            ),
                        contentAlignment = Alignment.Companion.Center
                    ) {
                        BrandText(
                            text = "Начать знакомство",
                        )
                    }
                }

                Spacer(
                    modifier = Modifier.Companion.height(
                        height = 16.dp
                    )
                )
                Box(
                    modifier = Modifier.Companion
                        .fillMaxWidth(),
                    contentAlignment = Alignment.Companion.Center
                ) {
                    // This is an outlined variant: a 1dp white border instead of a fill, with the
                    // same clip-before-click ordering as the primary button.
                    Box(
                        modifier = Modifier.Companion
                            .fillMaxWidth()
                            .height(
                                height = 56.dp
                            )
                            .border(
                                width = 1.dp,
                                color = Color.Companion.White,
                                shape = RoundedCornerShape(
                                    size = 12.dp
                                )
                            )
                            .clip(
                                shape = RoundedCornerShape(
                                    size = 12.dp
                                )
                            )
                            .combinedClickable(
                                onClick = {
                                    AppMetrics.Welcome.onSkip()
                                    onClickButton.invoke(
                                        true,
                                    )
                                },
                            ),
                        contentAlignment = Alignment.Companion.Center
                    ) {
                        BrandText(
                            text = "Пропустить",
                            color = Color.Companion.White,
                        )
                    }
                }
            }

        }
    }
}

@Preview(showBackground = true)
@Composable
fun WelcomeAnimateHostPreview() {
    // Inside the preview LocalInspectionMode is true, so Lottie content is replaced by
    // placeholders.
    WelcomeAnimateHost()
}

/**
 * Writing to the state causes composables that read it to recompose.
 */
private fun setWelcomeState(
    currentAnimateWelcome: MutableState<CurrentAnimateWelcome>,
    test: CurrentAnimateWelcome
) {
    currentAnimateWelcome.value = test
}

/**
 * Accepts any Int and performs no range check.
 */
private fun setIntState(isSecondAnimationPlaying: MutableIntState, i: Int) {
    isSecondAnimationPlaying.intValue = i
}

/**
 * Assigns the string as given. An empty string is stored like any other value.
 */
private fun setFirstStringState(text: MutableState<String>, s: String) {
    text.value = s
}

private fun setSecondStringState(text: MutableState<String>, s: String) {
    text.value = s
}
