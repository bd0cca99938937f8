/*
 * Draws the map's centre pin as a Compose column: a white pill showing the current address, a
 * brand-coloured circle holding either an arrival time or a blinking dot, and a thin black stem
 * ending in a dot. Two equal-weight halves place that final dot at the vertical centre of the
 * space the pin fills. Tapping the pill posts the next bottom-sheet state to
 * SyncProtoRes.CURRENT_SHEET_STATE. Which state it posts depends on the current sheet category and
 * the pick-point back stack. A preview hosts the pin inside a bottom sheet scaffold and a
 * navigation drawer, and changes the address after a delay so the text animation can be seen.
 */
package ru.gardador.design.components

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.animateColor
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.CutCornerShape
import androidx.compose.material.BottomSheetScaffold
import androidx.compose.material.rememberBottomSheetScaffoldState
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.Surface
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import kotlinx.coroutines.delay
import ru.gardador.api.data.api.order.OrderFullInfo
import ru.gardador.design.config.AppInitializer
import ru.gardador.design.enums.BottomSheetEnums
import ru.gardador.design.enums.SelectPointStack
import ru.gardador.design.prefs.AppVars
import ru.gardador.design.prefs.MapSaves
import ru.gardador.design.prefs.SyncProtoRes
import ru.gardador.design.prefs.Variables
import ru.gardador.design.screens.order.ORDER_INFO_PEEK_HEIGHT
import ru.gardador.design.screens.order.OrderProgressInfo
import ru.gardador.design.utils.AppMetrics
import ru.gardador.design.utils.getAdoptFontSize

/**
 * currentAddress is both the pill text and the click gate, currentSheetCategory decides what a tap
 * does, and arrivalTime chooses between the blinking dot (when blank) and a printed time.
 */
@Composable
fun MapPin(
    currentAddress: String,
    currentSheetCategory: BottomSheetEnums,
    arrivalTime: String
) {
    val infiniteTransition = rememberInfiniteTransition("")
    // Fades the dot's colour linearly from opaque white to fully transparent white over 700 ms,
    // then back because of RepeatMode.Reverse, so one full blink takes 1400 ms; the transition is
    // remembered for as long as MapPin stays in composition.
    val blink by infiniteTransition.animateColor(
        initialValue = Color.White.copy(1f),
        targetValue = Color.White.copy(0f),
        animationSpec = infiniteRepeatable(
            animation = tween(700, easing = LinearEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = ""
    )

    // The outer column fills its parent, and its two children each take weight 1, so each receives
    // half the height.
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Contents are arranged from the bottom, so the stack ends exactly at the midpoint, which
        // is where the last dot lands.
        Column(
            modifier = Modifier.fillMaxWidth().weight(1f),
            verticalArrangement = Arrangement.Bottom,
            horizontalAlignment = Alignment.CenterHorizontally
        ){
        // The pill is at least 30 dp tall and 86 to 250 dp wide, so long addresses cannot widen it
        // past 250 dp. Clicks are disabled while the address equals the placeholder text
        // "Уточняем...".
        Box(
            modifier = Modifier
                .heightIn(min = 30.dp)
                .widthIn(min = 86.dp, max =  250.dp)
                .shadow(
                    elevation = 4.dp, // Adjust the elevation for the desired shadow effect
                    shape = CircleShape
                )
                .clip(CircleShape)
                .background(Color.White, CircleShape)
                .combinedClickable(
                    enabled = currentAddress != "Уточняем...",
                    onClick = {
                        if(currentSheetCategory == BottomSheetEnums.None){
                            // With no sheet open, the metric and both flags are set before the
                            // sheet state is posted, so anything reacting to SelectAddress already
                            // sees the updated flags.
                            AppMetrics.Main.onClickWhereToGoPin()
                            MapSaves.setCanObservePosition(true)
                            AppVars.instance.setCURRENT_SEARCH_FOCUS_TO(false)
                            SyncProtoRes.CURRENT_SHEET_STATE.postValue(BottomSheetEnums.SelectAddress)
                        }
                        else{
                            // With some other sheet open, a tap returns to the favourite-address
                            // settings sheet when the pick-point back stack is
                            // FromFavouriteAddress.
                            when(Variables.instance.pickMapPointBackStack){
                                SelectPointStack.FromFavouriteAddress -> SyncProtoRes.CURRENT_SHEET_STATE.postValue(BottomSheetEnums.SettingFavouriteAddressesInfo)
                                else -> {

                                }
                            }
                        }
                    },
                ),
            contentAlignment = Alignment.Center
        ){
            // Keyed on the address string, so a change of text animates from the old value to the
            // new one, while recomposing with an equal string starts no animation.
            AnimatedContent(
                targetState = currentAddress,
                label = "",

                ) { targetAddress ->
                BrandText(
                    targetAddress,
                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp),
                    fontSize = 14,
                    textAlign = TextAlign.Center
                )
            }
        }
        // A small white 22 by 12 dp notch with its bottom corners cut, joining the pill to the
        // circle below it.
        Box(
            modifier = Modifier
                .background(Color.White,
                    CutCornerShape(
                        topStart = 0.dp,
                        topEnd = 0.dp,
                        bottomEnd = 16.dp,
                        bottomStart = 16.dp
                    )
                )
                .width(22.dp)
                .height(12.dp)
        )
            // A brand-coloured 42 dp circle that centres whichever arrival indicator is chosen
            // below.
            Box(
                modifier = Modifier
                    .background(AppInitializer.brandColor, shape = CircleShape)
                    .size(42.dp)
                    .aspectRatio(1f),
                contentAlignment = Alignment.Center
            ){
                // A blank arrivalTime, such as the empty string the preview passes, shows a 12 dp
                // dot whose fill is the animated blink colour.
                if(arrivalTime.isBlank())
                Box(
                    modifier = Modifier
                        .size(12.dp)
                        .aspectRatio(1f)
                        .background(blink, CircleShape)
                        .clip(CircleShape)
                )
                else{
                    // The time gets its own larger span over the base size of 10. For example,
                    // arrivalTime "5" renders "5" at getAdoptFontSize(16) on the first line and
                    // "мин" at size 10 on the second.
                    BrandText(buildAnnotatedString {
                        this.withStyle(SpanStyle(
                            fontSize = getAdoptFontSize(16)
                        )
                        ){
                            append(arrivalTime)
                        }
                        append("\nмин")
                    },
                        modifier = Modifier.fillMaxSize(),
                        color = Color.White,
                        fontSize = 10,
                        textAlign = TextAlign.Center
                    )
                }
            }
            // A black 2 by 16 dp stem followed by a 5 dp dot. The dot is the lowest element of the
            // upper half, so it sits on the vertical midpoint.
            Box(
                modifier = Modifier
                    .width(2.dp)
                    .height(16.dp)
                    .background(Color.Black)
            )
            Box(
                modifier = Modifier
                    .width(5.dp)
                    .height(5.dp)
                    .background(Color.Black, CircleShape)
                    .clip(CircleShape)
            )
        }
        // An empty spacer with the same weight as the upper column; without it, the upper column
        // would take the full height and the dot would drop to the bottom.
        Box(
            modifier = Modifier
                .weight(1f)
        )
    }
}
/**
 * Shows MapPin over a black surface inside the same scaffold and drawer layers used around it,
 * with an order-progress sheet peeking from below.
 */
@Composable
@Preview
fun MapPinPreview() {

    var currentAddress by remember {
        mutableStateOf(
            "some"
        )
    }

    // Runs once because its key is Unit. After 1500 ms it replaces "some" with "Hello world",
    // which exercises MapPin's AnimatedContent.
    LaunchedEffect(Unit) {
        delay(1500)
        currentAddress = "Hello world"
    }


    val drawerState = rememberDrawerState(initialValue = DrawerValue.Closed)
    val sheetState = rememberBottomSheetScaffoldState()

    var sheetPeekHeight by remember { mutableStateOf(1.dp) }

    // Assigned on every recomposition before the scaffold reads it, so the layout always gets
    // ORDER_INFO_PEEK_HEIGHT rather than the initial 1.dp.
    sheetPeekHeight = ORDER_INFO_PEEK_HEIGHT


BottomSheetScaffold(
        sheetContent = {
            if(true){
                OrderProgressInfo(
                    orderInfo = OrderFullInfo.DEBUG
                )
            }
        },
        modifier = Modifier
            .zIndex(0f)
            .fillMaxSize(),
        scaffoldState = sheetState,
        sheetPeekHeight = sheetPeekHeight
    ) {
        // gesturesEnabled follows drawerState.isOpen, so swipe gestures work only while the drawer
        // is open; the drawer starts Closed.
        ModalNavigationDrawer(
            drawerContent = {

            },
            modifier = Modifier
                .fillMaxSize(),
            drawerState = drawerState,
            gesturesEnabled = drawerState.isOpen
        ) {
            Surface(
                modifier = Modifier.fillMaxSize(),
                color = androidx.compose.ui.graphics.Color.Black
            ) {
                // Passing BottomSheetEnums.None and an empty arrival time previews the blinking
                // dot and the tap path that opens the address-selection sheet.
                MapPin(
                    currentAddress = currentAddress,
                    BottomSheetEnums.None,
                    ""
                )
            }
        }
    }
}
