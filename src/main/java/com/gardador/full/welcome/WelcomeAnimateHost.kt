/*
 * Runs an onboarding flow: an intro page with start and skip buttons, then six illustrated step
 * pages, each playing a Lottie opening clip, with closing clips that lead from one page to the
 * next. A single remembered CurrentAnimateWelcome value drives the flow. A LaunchedEffect keyed on
 * it plays the clip, sets the title, subtitle and indicator index, and after a closing clip writes
 * the next Start state. Crossfade and processAnimations choose what to draw from that same value.
 * Every clip plays only while its LottieAnimatable sits at progress 0, so the back button rewinds
 * all of them before stepping back. processClickLast records completion and calls
 * processWelcomeScreen on the context.
 */
package com.gardador.full.welcome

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
import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.compose.LottieAnimatable
import com.airbnb.lottie.compose.LottieAnimationState
import com.airbnb.lottie.compose.LottieCompositionResult
import kotlinx.coroutines.CoroutineScope
import ru.gardador.design.extensions.processWelcomeScreen
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.border
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.tooling.preview.Preview

/**
 * Hosts the whole flow and owns all of its state: the step, the indicator index, the two text
 * states, the eleven animatables and their compositions. The opt-in covers the combinedClickable
 * modifiers on the round buttons.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun WelcomeAnimateHost() {
    // The MutableState holder is kept as an object, not only as a delegate, because the holder
    // itself is handed to WelcomeClickConfirmed and WelcomeStepForward. The delegated `welcome` on
    // the next line reads and writes that same holder, so a change from either side is one state
    // change. The flow starts on FirstStart, the intro page.
    val welcomeState = remember { mutableStateOf(CurrentAnimateWelcome.FirstStart) }
    var welcome by welcomeState
    // Indicator index for the six step pages. The step effect sets it to 0 through 5 for
    // SecondStart through SeventhStart. End states leave it unchanged, so the dot stays on the
    // page that is closing.
    var pagerSelected by remember { mutableIntStateOf(0) }
    // True only on FirstStart. With a one-element list this is an equality check, and every step
    // page gives false.
    val isWelcomePage = listOf(CurrentAnimateWelcome.FirstStart).contains(welcome)

    // colorAnimation gets a flag that is true on every page except the intro, so the background
    // changes only when the flow leaves or returns to FirstStart. The returned Color also keys the
    // status-bar effect below.
    val backgroundColor = colorAnimation(!isWelcomePage,  Color(0xFF0B5A9B), Color.White)

    // Title and subtitle are written only by the step effect, so they stay empty until the first
    // Start step runs. Every step page reads these same two states, so both pages in a Crossfade
    // show the newest text.
    var textTitle by remember { mutableStateOf("") }
    var textSubtitle by remember { mutableStateOf("") }

    val localContext = LocalContext.current

    val systemUiController = rememberSystemUiController()
    // Reruns each time backgroundColor yields a new value. The second argument asks for dark
    // status-bar icons only when the color is exactly White, so any other value, including
    // intermediate ones, gets light icons.
    LaunchedEffect(backgroundColor) {
        systemUiController.setStatusBarColor(backgroundColor, backgroundColor == Color.White)
    }

    // rememberLottieComposition loads the asset asynchronously. Its value stays null until parsing
    // has finished.
    val firstAnimation = rememberLottieComposition(LottieCompositionSpec.Asset("animations/welcome/img_1.json"))
    // Plays the intro clip once, from 0 to 1, as soon as the composition is available.
    // ignoreSystemAnimatorScale keeps it running at normal speed even when the system animator
    // duration scale is changed or set to zero.
    val firstProgress by animateLottieCompositionAsState(
        firstAnimation.value,
        ignoreSystemAnimatorScale = true
    )

    // Each of steps two to six has an opening and a closing composition, each paired with its own
    // LottieAnimatable. The step effect drives the animatables, and processAnimations reads their
    // progress to draw the frame.
    val secondAnimationStart = rememberLottieComposition(LottieCompositionSpec.Asset("animations/welcome/img_2_open.json"))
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

    // The seventh step has only an opening clip and an animatable. No End state is handled for it,
    // because it is the last page.
    val seventhAnimationStart = rememberLottieComposition(LottieCompositionSpec.Asset("animations/welcome/img_7.json"))
    val seventhProgressController = rememberLottieAnimatable()

    // Each Start state plays its opening clip once; each End state plays the closing clip
    // and then moves on to the next page.
    LaunchedEffect(welcome) {
        // Because the effect is keyed on welcome, writing a new step cancels whatever clip is
        // still running here and restarts this block for the new value. FirstStart and any value
        // not listed do nothing.
        when (welcome) {
            CurrentAnimateWelcome.FirstStart -> {}
            CurrentAnimateWelcome.SecondStart -> {
                // The metric fires each time this step becomes current, including when the step is
                // reached again through the back button.
                AppMetrics.Welcome.onShow1()
                pagerSelected = 0
                textTitle = "Проще простого"
                textSubtitle = "Укажите адрес отправления, место назначения, тариф и способ оплаты"
                // This guard makes a clip play only from a rewound controller. After its first run
                // the controller rests at 0.80, so a later restart of the effect for this step
                // skips the animation unless the back button has snapped the controller to 0.
                if (secondProgressController.progress == 0f) {
                    // animate suspends until the clip reaches 0.80 of the composition. The page
                    // then holds that frame, and the rest of the opening asset is never shown.
                    secondProgressController.animate(
                        secondAnimationStart.value,
                        clipSpec = LottieClipSpec.Progress(0f, 0.80f)
                    )
                }
            }

            CurrentAnimateWelcome.SecondEnd -> {
                // The step change below sits inside this guard. If this controller is not at 0,
                // the effect neither plays the closing clip nor moves on, and the flow stays in
                // SecondEnd. This is why the back button rewinds the end controllers too.
                if (secondProgressEndController.progress == 0f) {
                    // Plays the closing composition from 0 to 0.60. The call suspends until that
                    // point, so the next line runs only after the clip has finished.
                    secondProgressEndController.animate(
                        secondAnimationEnd.value,
                        clipSpec = LottieClipSpec.Progress(0f, 0.60f)
                    )
                    // The effect is still inside its own block here. The new key takes effect on
                    // the next recomposition, which cancels this already finished run and starts
                    // the effect for ThirdStart.
                    welcome = CurrentAnimateWelcome.ThirdStart
                }
            }

            CurrentAnimateWelcome.ThirdStart -> {
                AppMetrics.Welcome.onShow2()
                // Second dot of six. The value is pagerSelected = ordinal step number minus two,
                // for example ThirdStart → 1.
                pagerSelected = 1
                textTitle = "Множество  агрегаторов"
                textSubtitle = "Выберите подходящую стоимость поездки из списка агрегаторов"
                // Same guard as the earlier steps: the clip plays only from 0 and rests at 0.8
                // afterwards.
                if (thirdProgressController.progress == 0f) {
                    thirdProgressController.animate(
                        thirdAnimationStart.value,
                        clipSpec = LottieClipSpec.Progress(0f, 0.8f)
                    )
                }
            }

            CurrentAnimateWelcome.ThirdEnd -> {
                // The advance to FourthStart depends on this guard, so this closing controller
                // must be at 0 when the flow enters ThirdEnd.
                if (thirdProgressEndController.progress == 0f) {
                    thirdProgressEndController.animate(
                        thirdAnimationEnd.value,
                        clipSpec = LottieClipSpec.Progress(0f, 0.60f)
                    )
                    // This completes the chain that runs through every step: ThirdEnd plays its
                    // close clip to 0.60 and then writes FourthStart, which plays that page's
                    // opening clip to 0.8.
                    welcome = CurrentAnimateWelcome.FourthStart
                }
            }

            CurrentAnimateWelcome.FourthStart -> {
                AppMetrics.Welcome.onShow3()
                // Third indicator dot. The texts below replace the shared title and subtitle.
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
                // Same close-then-advance pattern. It leads to FifthStart only after the clip has
                // reached 0.60.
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
                // Fourth indicator dot.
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
                // 0.6f here is the same limit as 0.60f in the earlier steps.
                if (fifthProgressEndController.progress == 0f) {
                    fifthProgressEndController.animate(
                        fifthAnimationEnd.value,
                        clipSpec = LottieClipSpec.Progress(0f, 0.6f)
                    )
                    // Moves on to the sixth page once the fifth closing clip has finished.
                    welcome = CurrentAnimateWelcome.SixthStart
                }
            }

            CurrentAnimateWelcome.SixthStart -> {
                AppMetrics.Welcome.onShow5()
                // Fifth indicator dot.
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
                // After this branch the flow reaches SeventhStart, which has no End counterpart in
                // this effect.
                if (sixthProgressEndController.progress == 0f) {
                    sixthProgressEndController.animate(
                        sixthAnimationEnd.value,
                        clipSpec = LottieClipSpec.Progress(0f, 0.6f)
                    )
                    // Last automatic advance in the chain. From here no branch of this effect
                    // writes welcome.
                    welcome = CurrentAnimateWelcome.SeventhStart
                }
            }

            // This is the last page. The forward button ends the welcome instead of going to an
            // End state.
            CurrentAnimateWelcome.SeventhStart -> {
                // Metric for the last page. pagerSelected 5 is the highest index that
                // PageIndicator with count 6 accepts from this code.
                AppMetrics.Welcome.onShow6()
                pagerSelected = 5
                textTitle = "Пользуйтесь скидками"
                textSubtitle = "Следите за нашими акциями – они проходят часто."
                // The opening clip of the last page also stops at 0.8 and stays there until a
                // rewind.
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

    // A scope tied to this composition. The back-button click uses it to call the suspending
    // snapTo functions, and its coroutines are cancelled when the host leaves composition.
    val jobScope = rememberCoroutineScope()

    // The animated background sits under both the intro page and the step pages, so the color
    // change shows through the Crossfade.
    Box (Modifier.fillMaxSize()
        .background(backgroundColor),
        contentAlignment = Alignment.TopStart
    ) {
        // Crossfade keeps the outgoing and incoming steps composed together during the fade. `it`
        // is the step that each child draws, so the outgoing page keeps its own clip and layout
        // while `welcome` already holds the new step.
        Crossfade(targetState = welcome, label = "") {
            when (it) {
                // The intro receives the intro composition and its progress. Its buttons report
                // through the callback built by WelcomeClickConfirmed from the context and the
                // shared state holder.
                CurrentAnimateWelcome.FirstStart -> StartPage(
                    firstAnimation.value,
                    firstProgress,
                    onClickButton = WelcomeClickConfirmed(localContext, welcomeState)
                )

                else -> {
                    // Step page layout: a weighted area for the buttons and the animation, then
                    // the text block sized by its content.
                    Column(
                        modifier = Modifier.fillMaxSize(),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {

                        // weight(1f) gives this box all the height the text block below leaves
                        // free. The button row and the animation are stacked inside it.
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
                                // Back button. It launches a coroutine because snapTo suspends and
                                // cannot be called from the click lambda directly.
                                Box(
                                    modifier = Modifier
                                        .shadow(elevation = 4.dp, shape = CircleShape)
                                        .background(Color.White, CircleShape)
                                        .clip(CircleShape)
                                        .size(48.dp)
                                        .combinedClickable(onClick = {
                                            jobScope.launch {
                                                // Each page's Start and End states lead back to the
                                                // previous page's Start. The second page leads back
                                                // to the intro. The else branch covers SeventhStart
                                                // and gives SixthStart. Worked case: FourthEnd →
                                                // ThirdStart.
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
                                                // The end controllers are rewound as well. An End
                                                // branch only plays and advances from 0, so a
                                                // closing controller left at 0.60 would stop the
                                                // flow in that End state the next time it is
                                                // reached.
                                                secondProgressEndController.snapTo(secondAnimationEnd.value, 0f)
                                                thirdProgressController.snapTo(thirdAnimationStart.value, 0f)
                                                thirdProgressEndController.snapTo(thirdAnimationEnd.value, 0f)
                                                fourthProgressController.snapTo(fourthAnimationStart.value, 0f)
                                                fourthProgressEndController.snapTo(fourthAnimationEnd.value, 0f)
                                                fifthProgressController.snapTo(fifthAnimationStart.value, 0f)
                                                fifthProgressEndController.snapTo(fifthAnimationEnd.value, 0f)
                                                sixthProgressController.snapTo(sixthAnimationStart.value, 0f)
                                                sixthProgressEndController.snapTo(sixthAnimationEnd.value, 0f)
                                                // Every clip is reset, not only the ones next to the
                                                // target. Going back and then forward again replays
                                                // each page from the start.
                                                seventhProgressController.snapTo(seventhAnimationStart.value, 0f)
                                                // This write comes after all the snaps, so when the
                                                // effect restarts for the previous step its guard
                                                // sees progress 0 and plays the opening clip again.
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
                                // The weighted spacer pushes the close button to the right edge of
                                // the row.
                                Spacer(modifier = Modifier.weight(1f))

                                // The close button appears on every step page. Its click handler
                                // comes from WelcomeProcessClickLast with the context.
                                Box(
                                    modifier = Modifier
                                        .shadow(elevation = 4.dp, shape = CircleShape)
                                        .background(Color.White, CircleShape)
                                        .clip(CircleShape)
                                        .size(48.dp)
                                        .combinedClickable(onClick = WelcomeProcessClickLast(localContext)),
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
                            // Receives every controller and composition, plus the step being drawn
                            // by this Crossfade child, and draws the matching clip.
                            processAnimations(
                                secondProgressController, secondProgressEndController,
                                thirdProgressController, thirdProgressEndController,
                                fourthProgressController, fourthProgressEndController,
                                fifthProgressController, fifthProgressEndController,
                                sixthProgressController, sixthProgressEndController,
                                seventhProgressController,
                                secondAnimationStart, secondAnimationEnd,
                                thirdAnimationStart, thirdAnimationEnd,
                                fourthAnimationStart, fourthAnimationEnd,
                                fifthAnimationStart, fifthAnimationEnd,
                                sixthAnimationStart, sixthAnimationEnd,
                                seventhAnimationStart,
                                modifier = Modifier.fillMaxWidth(),
                                welcome = it
                            )
                        }
                        // Text block below the animation. Horizontal padding is 24dp and vertical
                        // padding is zero.
                        Column (
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(24.dp, 0.dp, 24.dp, 0.dp)
                        ){
                            // The shared title state is written by the step effect. It stays empty
                            // until a Start step has run.
                            BrandText(text = textTitle, fontSize = 32, fontWeight = FontWeight.Bold)
                            Spacer(modifier = Modifier.height(16.dp))
                            BrandText(text = textSubtitle, fontSize = 16)
                            Spacer(modifier = Modifier.height(36.dp))
                            Row(
                                modifier = Modifier,
                                verticalAlignment = Alignment.CenterVertically


                            ) {
                                // count 6 matches the six step pages. selected comes from
                                // pagerSelected, which stays within 0 to 5.
                                PageIndicator(
                                    count = 6,
                                    selected = pagerSelected,
                                    color = AppInitializer.brandColor
                                )
                                // The weighted spacer pushes the forward button to the end of the
                                // row.
                                Spacer(modifier = Modifier.weight(1f))


                                // The forward button takes the brand color from AppInitializer.
                                // Its handler is built from the state holder and the context, so
                                // it shares the step with this host.
                                Box(
                                    modifier = Modifier
                                        .shadow(elevation = 4.dp, shape = CircleShape)
                                        .background(AppInitializer.brandColor, CircleShape)
                                        .clip(CircleShape)
                                        .size(56.dp)
                                        // Only Start states react; on the last page forward
                                        // ends the welcome the same way the close button does.
                                        .combinedClickable(onClick = WelcomeStepForward(welcomeState, localContext)),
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

// Small helpers that read values from Compose state holders, the click handler for the last
// welcome step, and the coroutine that resets every welcome animation to its start composition.

private val welcomeAnimateHostCurrent: (MutableState<CurrentAnimateWelcome>) -> CurrentAnimateWelcome = { it.value }

/**
 * Returns the current int of the holder.
 */
private val readIntState: (MutableIntState) -> Int = { it.intValue }

private val readFirstText: (MutableState<String>) -> String = { it.value }

private val readSecondText: (MutableState<String>) -> String = { it.value }

/**
 * Composition readers return LottieCompositionResult.value, which is null while the asset is
 * loading or if it failed to parse.
 */
private val readFirstComposition: (LottieCompositionResult) -> LottieComposition? = { it.value }

/**
 * Returns the current progress of a Lottie animation state.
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
 * Records the done metric first and then calls processWelcomeScreen, an extension on Context from
 * the design module.
 */
internal fun processClickLast(context: Context) {
    AppMetrics.Welcome.onDone()
    context.processWelcomeScreen()
}

/**
 * Rewinds all eleven step animatables to progress 0, each with its own composition. It performs
 * the same sequence that the back button runs inline.
 */
@Suppress("LongParameterList")
internal fun clearStates(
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
    // The work runs in the caller's scope, and this function returns before any snap has happened.
    // If that scope is cancelled partway through, the controllers not yet reached keep their old
    // progress.
    coroutineScope.launch {
        // Each snap pairs a controller with the composition read from its result. The composition
        // can be null if that asset has not finished loading.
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
    // The box takes the caller's modifier. The host passes fillMaxWidth, and the box sits inside
    // the weighted area.
    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart
    ) {
        // Start states draw their opening composition with the start controller, and End states
        // draw their closing composition with the close controller. FirstStart and any other value
        // draw nothing here, because the intro is drawn by StartPage.
        when (welcome) {

            CurrentAnimateWelcome.SecondStart -> {
                // The progress lambda is read while drawing. Each frame follows the controller
                // that the step effect animates, without recomposing this function.
                LottieAnimation(
                    composition = readSecondStartComposition(secondAnimationStart),
                    progress = { secondAnimationStartController.progress },
                    modifier = Modifier
                        .fillMaxWidth()
                        .fillMaxHeight(),
                    maintainOriginalImageBounds = false,
                    clipToCompositionBounds = true
                )
            }

            CurrentAnimateWelcome.SecondEnd -> {
                // While SecondEnd is current, the closing asset is drawn from the close
                // controller, which the effect moves from 0 to 0.60.
                LottieAnimation(
                    composition = readSecondCloseComposition(secondAnimationClose),
                    progress = { secondAnimationCloseController.progress },
                    modifier = Modifier
                        .fillMaxWidth()
                        .fillMaxHeight(),
                    maintainOriginalImageBounds = false,
                    clipToCompositionBounds = true
                )
            }

            CurrentAnimateWelcome.ThirdStart -> {
                LottieAnimation(
                    composition = readThirdStartComposition(thirdAnimationStart),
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
                    composition = readThirdCloseComposition(thirdAnimationClose),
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
                    composition = readFourthStartComposition(fourthAnimationStart),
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
                    composition = readFourthCloseComposition(fourthAnimationClose),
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
                    composition = readFifthStartComposition(fifthAnimationStart),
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
                    composition = readFifthCloseComposition(fifthAnimationClose),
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
                    composition = readSixthStartComposition(sixthAnimationStart),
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
                    composition = readSixthCloseComposition(sixthAnimationClose),
                    progress = { sixthAnimationCloseController.progress },
                    modifier = Modifier
                        .fillMaxWidth()
                        .fillMaxHeight(),
                    maintainOriginalImageBounds = false,
                    clipToCompositionBounds = true
                )
            }

            // The last step uses the parameters named last, which the host fills with the seventh
            // composition and controller.
            CurrentAnimateWelcome.SeventhStart -> {
                LottieAnimation(
                    composition = readLastStartComposition(lastAnimationStart),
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

/**
 * Intro page. The callback gets false from the start button and true from the skip button,
 * matching its isSkipClick name.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun StartPage(
    firstAnimation: LottieComposition?,
    firstAnimationProgress: Float,
    onClickButton: (isSkipClick: Boolean) -> Unit
) {
    // The animation fills the top 55% of the height, and the text column is aligned to the bottom
    // of the same box.
    Box(
        modifier = Modifier.Companion.fillMaxSize()
        ) {
        // The Lottie animation is not rendered in the IDE preview, a red placeholder is shown instead
        val local = LocalInspectionMode.current
        // LocalInspectionMode is true only when Compose tooling renders this function, such as in
        // the preview below.
        if (local) {
            Box(
                modifier = Modifier.Companion
                    .fillMaxWidth()
                    .fillMaxHeight(0.55f)
                    .background(Color.Companion.Red),
            )
        } else {
            // The lambda only returns the Float that the caller read. Each new progress value
            // reaches this function as a new argument.
            LottieAnimation(
                composition = firstAnimation,
                progress = { firstAnimationProgress },
                modifier = Modifier.Companion
                    .fillMaxWidth()
                    .fillMaxHeight(0.55f)
            )
        }

        // The column is aligned to the bottom with 32dp padding below and 16dp on each side. It
        // overlaps the animation area only if the screen is short.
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
                    // Start button. It records the start metric and then calls the callback with
                    // false.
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
                    // Skip button, outlined in white. It records the skip metric and then calls
                    // the callback with true.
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

/**
 * Previews the whole host. Tooling renders it in inspection mode, so the intro shows its
 * placeholder and the step effect does nothing for FirstStart.
 */
@Preview(showBackground = true)
@Composable
fun WelcomeAnimateHostPreview() {
    WelcomeAnimateHost()
}

/**
 * Writes a step into the given holder.
 */
private fun setWelcomeState(
    currentAnimateWelcome: MutableState<CurrentAnimateWelcome>,
    test: CurrentAnimateWelcome
) {
    currentAnimateWelcome.value = test
}

/**
 * Writes an int into the given holder, whatever its parameter name says.
 */
private fun setIntState(isSecondAnimationPlaying: MutableIntState, i: Int) {
    isSecondAnimationPlaying.intValue = i
}

/**
 * Writes a string into the given holder.
 */
private fun setFirstStringState(text: MutableState<String>, s: String) {
    text.value = s
}

/**
 * Writes a string into the given holder, in the same way as the function above.
 */
private fun setSecondStringState(text: MutableState<String>, s: String) {
    text.value = s
}
