package com.gardador.full.welcome

import android.app.Activity
import androidx.compose.animation.Crossfade
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.ArrowForward
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.rememberLottieComposition
import com.airbnb.lottie.compose.animateLottieCompositionAsState
import com.airbnb.lottie.compose.rememberLottieAnimatable
import com.airbnb.lottie.compose.LottieClipSpec
import com.gardador.full.PageIndicator
import com.gardador.full.enums.CurrentAnimateWelcome
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import kotlinx.coroutines.launch
import ru.gardador.design.components.BrandText
import ru.gardador.design.components.colorAnimation
import ru.gardador.design.config.AppInitializer
import ru.gardador.design.theme.COLOR_BLACK
import ru.gardador.design.utils.AppMetrics

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun WelcomeAnimateHost() {
    // The whole screen is a state machine over this value. Each page after the first has a Start
    // state (opening clip, waiting for the user) and an End state (closing clip, then an automatic
    // move to the next page).
    var welcome by remember { mutableStateOf(CurrentAnimateWelcome.FirstStart) }
    var pagerSelected by remember { mutableIntStateOf(0) }
    // True only on the first page. It drives the background colour animation, and through it the
    // status bar colour.
    val isWelcomePage = listOf(CurrentAnimateWelcome.FirstStart).contains(welcome)

    // Passed to both the root background and the status bar effect, so the two always animate
    // together.
    val backgroundColor = colorAnimation(!isWelcomePage,  Color(0xFF0B5A9B), Color.White)

    // Kept outside the Crossfade and written only by the effect below. The texts stay empty until
    // the first SecondStart runs, then keep the last page's values.
    var textTitle by remember { mutableStateOf("") }
    var textSubtitle by remember { mutableStateOf("") }

    val localContext = LocalContext.current

    val systemUiController = rememberSystemUiController()
    LaunchedEffect(backgroundColor) {
        // Dark status bar icons are requested only when the animated colour has fully reached
        // white. On every intermediate frame of the animation, light icons are used.
        systemUiController.setStatusBarColor(backgroundColor, backgroundColor == Color.White)
    }

    val firstAnimation = rememberLottieComposition(LottieCompositionSpec.Asset("animations/welcome/img_1.json"))
    // With ignoreSystemAnimatorScale, the first page's clip still runs at its normal speed when
    // the device animator scale is changed or set to zero.
    val firstProgress by animateLottieCompositionAsState(
        firstAnimation.value,
        ignoreSystemAnimatorScale = true
    )

    val secondAnimationStart = rememberLottieComposition(LottieCompositionSpec.Asset("animations/welcome/img_2_open.json"))
    // Every clip has its own animatable. A progress of 0 is what marks a clip as not yet played,
    // and the back button rewinds all of them to that value.
    val secondProgressController = rememberLottieAnimatable()
    val secondAnimationEnd = rememberLottieComposition(LottieCompositionSpec.Asset("animations/welcome/img_2_close.json"))
    val secondProgressEndController = rememberLottieAnimatable()

    val thirdAnimationStart = rememberLottieComposition(LottieCompositionSpec.Asset("animations/welcome/img_3_open.json"))
    val thirdProgressController = rememberLottieAnimatable()
    val thirdAnimationEnd = rememberLottieComposition(LottieCompositionSpec.Asset("animations/welcome/img_3_close.json"))
    val thirdProgressEndController = rememberLottieAnimatable()


    val fourthAnimationStart = rememberLottieComposition(LottieCompositionSpec.Asset("animations/welcome/img_4_open.json"))
    val fourthProgressController = rememberLottieAnimatable()
    val fourthAnimationEnd = rememberLottieComposition(LottieCompositionSpec.Asset("animations/welcome/img_4_close.json"))
    val fourthProgressEndController = rememberLottieAnimatable()

    val fifthAnimationStart = rememberLottieComposition(LottieCompositionSpec.Asset("animations/welcome/img_5_open.json"))
    val fifthProgressController = rememberLottieAnimatable()
    val fifthAnimationEnd = rememberLottieComposition(LottieCompositionSpec.Asset("animations/welcome/img_5_close.json"))
    val fifthProgressEndController = rememberLottieAnimatable()

    val sixthAnimationStart = rememberLottieComposition(LottieCompositionSpec.Asset("animations/welcome/img_6_open.json"))
    val sixthProgressController = rememberLottieAnimatable()
    val sixthAnimationEnd = rememberLottieComposition(LottieCompositionSpec.Asset("animations/welcome/img_6_close.json"))
    val sixthProgressEndController = rememberLottieAnimatable()

    val seventhAnimationStart = rememberLottieComposition(LottieCompositionSpec.Asset("animations/welcome/img_7.json"))
    val seventhProgressController = rememberLottieAnimatable()

    // Each Start state plays its opening clip once; each End state plays the closing clip
    // and then moves on to the next page.
    LaunchedEffect(welcome) {
        when (welcome) {
            // The first page plays its own clip inside StartPage and moves on through onNext, so
            // nothing is done here.
            CurrentAnimateWelcome.FirstStart -> {}
            CurrentAnimateWelcome.SecondStart -> {
                // Metrics fire every time this state is entered, including when it is reached
                // again with the back button.
                AppMetrics.Welcome.onShow1()
                // Indicator index 0..5 maps to pages SecondStart..SeventhStart, matching count = 6
                // below.
                pagerSelected = 0
                textTitle = "Проще простого"
                textSubtitle = "Укажите адрес отправления, место назначения, тариф и способ оплаты"
                // The clip plays only from a rewound state, so re-entering the page without a
                // rewind leaves it where it stopped. The clip stops at 80% of its length. Pressing
                // forward changes welcome, which cancels this effect and leaves the clip mid-way.
                if (secondProgressController.progress == 0f) {
                    secondProgressController.animate(
                        secondAnimationStart.value,
                        clipSpec = LottieClipSpec.Progress(0f, 0.80f)
                    )
                }
            }

            CurrentAnimateWelcome.SecondEnd -> {
                // animate suspends until the closing clip reaches 60% of its length. Only then
                // does the next assignment run, so the next page appears after the closing clip.
                if (secondProgressEndController.progress == 0f) {
                    secondProgressEndController.animate(
                        secondAnimationEnd.value,
                        clipSpec = LottieClipSpec.Progress(0f, 0.60f)
                    )
                    // This is the last statement, so cancelling this effect when welcome changes
                    // here cuts off nothing.
                    welcome = CurrentAnimateWelcome.ThirdStart
                }
            }

            CurrentAnimateWelcome.ThirdStart -> {
                AppMetrics.Welcome.onShow2()
                pagerSelected = 1
                textTitle = "Множество  агрегаторов"
                textSubtitle = "Выберите подходящую стоимость поездки из списка агрегаторов"
                if (thirdProgressController.progress == 0f) {
                    thirdProgressController.animate(
                        thirdAnimationStart.value,
                        clipSpec = LottieClipSpec.Progress(0f, 0.8f)
                    )
                }
            }

            CurrentAnimateWelcome.ThirdEnd -> {
                // Same pattern as SecondEnd: play the closing clip to 60%, then advance.
                if (thirdProgressEndController.progress == 0f) {
                    thirdProgressEndController.animate(
                        thirdAnimationEnd.value,
                        clipSpec = LottieClipSpec.Progress(0f, 0.60f)
                    )
                    welcome = CurrentAnimateWelcome.FourthStart
                }
            }

            CurrentAnimateWelcome.FourthStart -> {
                AppMetrics.Welcome.onShow3()
                pagerSelected = 2
                textTitle = "Подача быстрее"
                textSubtitle = "Чтобы ускорить подачу автомобиля отправляйте запрос сразу в несколько агрегаторов"
                if (fourthProgressController.progress == 0f) {
                    fourthProgressController.animate(
                        fourthAnimationStart.value,
                        clipSpec = LottieClipSpec.Progress(0f, 0.8f)
                    )
                }
            }

            CurrentAnimateWelcome.FourthEnd -> {
                if (fourthProgressEndController.progress == 0f) {
                    fourthProgressEndController.animate(
                        fourthAnimationEnd.value,
                        clipSpec = LottieClipSpec.Progress(0f, 0.60f)
                    )
                    welcome = CurrentAnimateWelcome.FifthStart
                }
            }

            CurrentAnimateWelcome.FifthStart -> {
                AppMetrics.Welcome.onShow4()
                pagerSelected = 3
                textTitle = "Все в одном месте"
                textSubtitle = "Вы можете отслеживать автомобиль прямо в приложении"
                if (fifthProgressController.progress == 0f) {
                    fifthProgressController.animate(
                        fifthAnimationStart.value,
                        clipSpec = LottieClipSpec.Progress(0f, 0.8f)
                    )
                }
            }

            CurrentAnimateWelcome.FifthEnd -> {
                if (fifthProgressEndController.progress == 0f) {
                    fifthProgressEndController.animate(
                        fifthAnimationEnd.value,
                        clipSpec = LottieClipSpec.Progress(0f, 0.6f)
                    )
                    welcome = CurrentAnimateWelcome.SixthStart
                }
            }

            CurrentAnimateWelcome.SixthStart -> {
                AppMetrics.Welcome.onShow5()
                pagerSelected = 4
                textTitle = "Оценка важна"
                textSubtitle = "Не забудьте оценить поездку – это правда важно"
                if (sixthProgressController.progress == 0f) {
                    sixthProgressController.animate(
                        sixthAnimationStart.value,
                        clipSpec = LottieClipSpec.Progress(0f, 0.8f)
                    )
                }
            }

            CurrentAnimateWelcome.SixthEnd -> {
                if (sixthProgressEndController.progress == 0f) {
                    sixthProgressEndController.animate(
                        sixthAnimationEnd.value,
                        clipSpec = LottieClipSpec.Progress(0f, 0.6f)
                    )
                    welcome = CurrentAnimateWelcome.SeventhStart
                }
            }

            // This is the last page. The forward button finishes the Activity instead of going to
            // an End state.
            CurrentAnimateWelcome.SeventhStart -> {
                AppMetrics.Welcome.onShow6()
                pagerSelected = 5
                textTitle = "Пользуйтесь скидками"
                textSubtitle = "Следите за нашими акциями – они проходят часто."
                if (seventhProgressController.progress == 0f) {
                    seventhProgressController.animate(
                        seventhAnimationStart.value,
                        clipSpec = LottieClipSpec.Progress(0f, 0.8f)
                    )
                }
            }

            else -> {}
        }
    }

    // snapTo is a suspend call, so the back click needs a scope tied to this composition to run
    // it.
    val jobScope = rememberCoroutineScope()

    // Draws the clip for the given state. FirstStart and any state without a clip draw nothing.
    // Progress is passed as a lambda so LottieAnimation reads it when drawing, not when this
    // function composes.
    @Composable
    fun processAnimations(
        modifier: Modifier = Modifier,
        welcome: CurrentAnimateWelcome
    ) {

        when (welcome) {
            CurrentAnimateWelcome.SecondStart -> LottieAnimation(secondAnimationStart.value, { secondProgressController.progress }, modifier)
            CurrentAnimateWelcome.SecondEnd -> LottieAnimation(secondAnimationEnd.value, { secondProgressEndController.progress }, modifier)
            CurrentAnimateWelcome.ThirdStart -> LottieAnimation(thirdAnimationStart.value, { thirdProgressController.progress }, modifier)
            CurrentAnimateWelcome.ThirdEnd -> LottieAnimation(thirdAnimationEnd.value, { thirdProgressEndController.progress }, modifier)
            CurrentAnimateWelcome.FourthStart -> LottieAnimation(fourthAnimationStart.value, { fourthProgressController.progress }, modifier)
            CurrentAnimateWelcome.FourthEnd -> LottieAnimation(fourthAnimationEnd.value, { fourthProgressEndController.progress }, modifier)
            CurrentAnimateWelcome.FifthStart -> LottieAnimation(fifthAnimationStart.value, { fifthProgressController.progress }, modifier)
            CurrentAnimateWelcome.FifthEnd -> LottieAnimation(fifthAnimationEnd.value, { fifthProgressEndController.progress }, modifier)
            CurrentAnimateWelcome.SixthStart -> LottieAnimation(sixthAnimationStart.value, { sixthProgressController.progress }, modifier)
            CurrentAnimateWelcome.SixthEnd -> LottieAnimation(sixthAnimationEnd.value, { sixthProgressEndController.progress }, modifier)
            CurrentAnimateWelcome.SeventhStart -> LottieAnimation(seventhAnimationStart.value, { seventhProgressController.progress }, modifier)
            else -> { }
        }
    }

    Box (Modifier.fillMaxSize()
        .background(backgroundColor),
        contentAlignment = Alignment.TopStart
    ) {
        // Every state change fades the content, including Start to End on the same page. The old
        // opening clip fades out while the closing clip fades in.
        Crossfade(targetState = welcome, label = "") {
            when (it) {
                CurrentAnimateWelcome.FirstStart -> StartPage(
                    firstAnimation.value,
                    firstProgress,
                    onNext = { welcome = CurrentAnimateWelcome.SecondStart }
                )

                else -> {
                    Column(
                        modifier = Modifier.fillMaxSize(),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {

                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .weight(1f),
                        ) {
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(start = 24.dp, top = 24.dp, end = 24.dp),
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.Top,
                            ) {
                                Box(
                                    modifier = Modifier
                                        .shadow(elevation = 4.dp, shape = CircleShape)
                                        .background(Color.White, CircleShape)
                                        .clip(CircleShape)
                                        .size(48.dp)
                                        .combinedClickable(onClick = {
                                            jobScope.launch {
                                                // Both states of a page go back to the Start of the
                                                // page before it. The else branch covers
                                                // SeventhStart, and SixthStart is its previous page.
                                                // FirstStart never reaches here, because its branch
                                                // shows StartPage without this button.
                                                val previous = when (welcome) {
                                                    CurrentAnimateWelcome.SecondStart, CurrentAnimateWelcome.SecondEnd -> CurrentAnimateWelcome.FirstStart
                                                    CurrentAnimateWelcome.ThirdStart, CurrentAnimateWelcome.ThirdEnd -> CurrentAnimateWelcome.SecondStart
                                                    CurrentAnimateWelcome.FourthStart, CurrentAnimateWelcome.FourthEnd -> CurrentAnimateWelcome.ThirdStart
                                                    CurrentAnimateWelcome.FifthStart, CurrentAnimateWelcome.FifthEnd -> CurrentAnimateWelcome.FourthStart
                                                    CurrentAnimateWelcome.SixthStart, CurrentAnimateWelcome.SixthEnd -> CurrentAnimateWelcome.FifthStart
                                                    else -> CurrentAnimateWelcome.SixthStart
                                                }
                                                // Rewind the clips so a page plays again when it is shown
                                                secondProgressController.snapTo(secondAnimationStart.value, 0f)
                                                secondProgressEndController.snapTo(secondAnimationEnd.value, 0f)
                                                thirdProgressController.snapTo(thirdAnimationStart.value, 0f)
                                                thirdProgressEndController.snapTo(thirdAnimationEnd.value, 0f)
                                                fourthProgressController.snapTo(fourthAnimationStart.value, 0f)
                                                fourthProgressEndController.snapTo(fourthAnimationEnd.value, 0f)
                                                fifthProgressController.snapTo(fifthAnimationStart.value, 0f)
                                                fifthProgressEndController.snapTo(fifthAnimationEnd.value, 0f)
                                                sixthProgressController.snapTo(sixthAnimationStart.value, 0f)
                                                sixthProgressEndController.snapTo(sixthAnimationEnd.value, 0f)
                                                seventhProgressController.snapTo(seventhAnimationStart.value, 0f)
                                                // Assigned only after every snapTo has finished. The
                                                // effect for the previous page then sees progress 0
                                                // and replays the opening clip. The metrics call and
                                                // the texts are also applied again.
                                                welcome = previous
                                            }
                                        }),
                                    contentAlignment = Alignment.Center
                                ) {
                                    androidx.compose.foundation.Image(
                                        imageVector = Icons.Filled.ArrowBack,
                                        contentDescription = "back_arrow",
                                        modifier = Modifier
                                            .size(40.dp)
                                            .padding(8.dp),
                                        colorFilter = ColorFilter.tint(COLOR_BLACK)
                                    )
                                }
                                Spacer(modifier = Modifier.weight(1f))

                                Box(
                                    modifier = Modifier
                                        .shadow(elevation = 4.dp, shape = CircleShape)
                                        .background(Color.White, CircleShape)
                                        .clip(CircleShape)
                                        .size(48.dp)
                                        .combinedClickable(onClick = { (localContext as? Activity)?.finish() }),
                                    contentAlignment = Alignment.Center
                                ) {
                                    androidx.compose.foundation.Image(
                                        imageVector = Icons.Filled.Close,
                                        contentDescription = "back_arrow",
                                        modifier = Modifier
                                            .size(40.dp)
                                            .padding(8.dp),
                                        colorFilter = ColorFilter.tint(COLOR_BLACK)
                                    )
                                }

                            }
                            // Placed after the Row inside the same Box, so the clip is drawn over
                            // the button row.
                            processAnimations(
                                modifier = Modifier.fillMaxWidth(),
                                welcome = it
                            )
                        }
                        Column (
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(24.dp, 0.dp, 24.dp, 0.dp)
                        ){
                            // The title and subtitle are not part of the Crossfade state. They
                            // switch at once when the effect writes them, while the clip is still
                            // fading.
                            BrandText(text = textTitle, fontSize = 32, fontWeight = FontWeight.Bold)
                            Spacer(modifier = Modifier.height(16.dp))
                            BrandText(text = textSubtitle, fontSize = 16)
                            Spacer(modifier = Modifier.height(36.dp))
                            Row(
                                modifier = Modifier,
                                verticalAlignment = Alignment.CenterVertically


                            ) {
                                // Must equal the number of pages driven by the effect, which is
                                // six, one per pagerSelected value 0..5.
                                PageIndicator(
                                    count = 6,
                                    selected = pagerSelected,
                                    color = AppInitializer.brandColor
                                )
                                Spacer(modifier = Modifier.weight(1f))


                                Box(
                                    modifier = Modifier
                                        .shadow(elevation = 4.dp, shape = CircleShape)
                                        .background(AppInitializer.brandColor, CircleShape)
                                        .clip(CircleShape)
                                        .size(56.dp)
                                        .combinedClickable(onClick = {
                                            when (welcome) {
                                                // Only Start states react. Taps during an End state
                                                // fall into else, so a closing clip cannot be
                                                // skipped or started twice.
                                                CurrentAnimateWelcome.SecondStart -> welcome = CurrentAnimateWelcome.SecondEnd
                                                CurrentAnimateWelcome.ThirdStart -> welcome = CurrentAnimateWelcome.ThirdEnd
                                                CurrentAnimateWelcome.FourthStart -> welcome = CurrentAnimateWelcome.FourthEnd
                                                CurrentAnimateWelcome.FifthStart -> welcome = CurrentAnimateWelcome.FifthEnd
                                                CurrentAnimateWelcome.SixthStart -> welcome = CurrentAnimateWelcome.SixthEnd
                                                // On the last page, forward closes the screen the
                                                // same way the close button does.
                                                CurrentAnimateWelcome.SeventhStart -> (localContext as? Activity)?.finish()
                                                else -> {}
                                            }
                                        }),
                                    contentAlignment = Alignment.Center
                                ) {
                                    androidx.compose.foundation.Image(
                                        imageVector = Icons.Filled.ArrowForward,
                                        contentDescription = "back_arrow",
                                        modifier = Modifier
                                            .size(40.dp)
                                            .padding(8.dp),
                                        colorFilter = ColorFilter.tint(Color.White)
                                    )
                                }

                            }
                            Spacer(modifier = Modifier.height(24.dp))
                        }



                    }
                }
            }
        }

    }
}
