/*
 * Renders a card that lets the user turn spending cashback points on or off, backed by shared
 * LiveData in Variables. On first composition it asks the server whether cashback use is enabled
 * and posts the answer to Variables.cashbackIsChecked. Taps on the card or on the switch go
 * through changeState, which sends the flipped value to the server. On success it posts that value
 * back and sets AppVars.mustUpdatePrice. The checked look and any request apply only when the
 * selected payment id starts with "3_"; for other ids a tap shows a toast instead. A shared
 * isLoading flag blocks a second request while one is running.
 */
package ru.gardador.design.components.cashback

import androidx.compose.animation.Crossfade
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import ru.gardador.api.handleCatchAndCollect
import ru.gardador.api.interfaces.ToastHost
import ru.gardador.api.utils.ExceptionCatcher
import ru.gardador.api.utils.modules.ApiUtils
import ru.gardador.design.R
import ru.gardador.design.clickWithoutAnimation
import ru.gardador.design.components.BrandText
import ru.gardador.design.extensions.rememberApiUtils
import ru.gardador.design.extensions.rememberToastHost
import ru.gardador.design.prefs.AppVars
import ru.gardador.design.prefs.Variables
import ru.gardador.design.theme.BACKGROUND_CIRCLE_ADD_ORDER_HISTORY
import ru.gardador.design.theme.COLOR_BLACK

/**
 * The shape argument drives the shadow, the gradient background and the clip, so all three follow
 * the same outline.
 */
@Composable
fun CashbackBlock(
    shape: Shape = RoundedCornerShape(20.dp)
) {
    // Each observeAsState initial value is shown until its LiveData emits. The payment default
    // "3_1" means the block starts out allowing cashback before the real selection arrives.
    val isChecked = Variables.instance.cashbackIsChecked.observeAsState(false)
    val score = Variables.instance.cashbackScore.observeAsState(0)
    val price = Variables.instance.cashbackPrice.observeAsState(0)
    val priceText = Variables.instance.cashbackPriceText.observeAsState("")
    val currentPayment = Variables.instance.selectedPaymentMethodState.observeAsState("3_1")
    // Holds the line shown under "Списать", filled by the effect below from either priceText or a
    // plural built from price.
    val releaseScoreText = remember { mutableStateOf("") }

    // The three color animations share one rule. A known payment id that does not start with "3_"
    // forces the unchecked look even when isChecked is true. A null id falls through to isChecked,
    // because null?.startsWith gives null, which is not equal to false.
    val textColor = animateColorAsState(
        targetValue = when {
            currentPayment.value?.startsWith(
                "3_"
            ) == false -> COLOR_BLACK
            isChecked.value -> Color.White
            else -> COLOR_BLACK

        },
        label = ""
    )
    // startColor and endColor animate over 500 ms and become the top and bottom of the gradient;
    // textColor uses the default animation spec.
    val startColor = animateColorAsState(
        targetValue = when {
            currentPayment.value?.startsWith(
                "3_"
            ) == false -> Color.White
            isChecked.value -> Color(0xFF2D93E7)
            else -> Color.White

        },
        animationSpec = tween(500),
        label = "startColor"
    )
    val endColor = animateColorAsState(
        targetValue = when {
            currentPayment.value?.startsWith(
                "3_"
            ) == false -> Color.White
            isChecked.value -> Color(0xFF0C70C1)
            else -> Color.White

        },
        animationSpec = tween(500),
        label = "endColor"
    )
    // With stops at 0.1 and 0.8, the top 10% is solid startColor, the bottom 20% is solid
    // endColor, and the middle blends between them.
    val brush = Brush.verticalGradient(
        0.1f to startColor.value,
        0.8f to endColor.value,
    )

    val density = LocalDensity.current

    var blockWidth by remember { mutableStateOf(0.dp) }

    // Set by both the initial query and changeState. While it is true, changeState returns at once
    // and the switch thumb shows a spinner.
    val isLoading = remember { mutableStateOf(false)}

    val utils = rememberApiUtils()
    val coroutineScope = rememberCoroutineScope()
    val host = rememberToastHost()

    // Runs once when the block enters composition. The success path and the error block both clear
    // isLoading, so the spinner stops either way. A missing result or flag is treated as not
    // enabled.
    LaunchedEffect(Unit) {
        isLoading.value = true
        utils.canUseCashback().onEach {
            isLoading.value = false
            val isChecked = it.result?.useCashbackFunds ?: false
            Variables.instance.cashbackIsChecked.postValue(isChecked)
        }.handleCatchAndCollect(block = {
            isLoading.value = false
        })
    }
    val context = LocalContext.current
    // Keyed on both values, so the text is rebuilt when either one changes. An empty priceText
    // falls back to the plural resource, with price as both the quantity and the format argument.
    // For example, price 5 picks the quantity-5 form with 5 inserted.
    LaunchedEffect(priceText.value, price.value) {
        releaseScoreText.value =
            if (priceText.value.isEmpty())
                context.resources.getQuantityString(R.plurals.bonus_score_plural, price.value, price.value)
            else
                priceText.value
    }

    val modifier = Modifier
        .shadow(
            4.dp,
            shape
        )
        .background(brush, shape)
        .clip(shape)
        .clickWithoutAnimation(false) {
            // The whole card is a tap target. It uses the same prefix check as the switch, so both
            // paths show the same toast and skip the request.
            if (currentPayment.value?.startsWith(
                    "3_"
                ) == false) {
                host.show("Оплата баллами возможна только через безналичный расчет")
                return@clickWithoutAnimation
            }
            changeState(coroutineScope, isLoading, utils, isChecked)
        }
    Box(modifier.width(130.dp), contentAlignment = Alignment.TopStart) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Row(
                Modifier.width(130.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Checked shows the white label "Списано" and unchecked shows the wallet icon,
                // with a crossfade between them.
                Crossfade(targetState = isChecked.value, label = "") {
                    if (it) {
                        BrandText(
                            "Списано",
                            color = Color.White,
                            fontSize = 16,
                            fontWeight = FontWeight(400)
                        )
                    } else Image(
                        painterResource(R.drawable.cashback_wallet),
                        "wallet",
                        Modifier.size(24.dp)
                    )
                }
                Spacer(Modifier.weight(1f))
                BrandText(
                    "${score.value}",
                    color = textColor.value,
                    fontSize = 24,
                    fontWeight = FontWeight(700)
                )
            }

            Row(
                Modifier.onSizeChanged {
                    // Records the width of the lower row in dp, converted with the current
                    // density.
                    blockWidth = with(density) { it.width.toDp() }
                },
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                BrandText(
                    "Списать\n${
                        releaseScoreText.value
                    }", color = textColor.value, fontSize = 9, fontWeight = FontWeight(400)
                )
                Spacer(Modifier.weight(1f))
                // Shown as checked only when the id starts with "3_". A stored true therefore
                // appears off for other methods, and a null id also shows off, unlike the color
                // rule, which only overrides on false.
                Switch(
                    checked = isChecked.value && currentPayment.value?.startsWith(
                        "3_"
                    ) == true,
                    onCheckedChange = {
                        if (currentPayment.value?.startsWith("3_") == false) {
                            host.show("Оплата баллами возможна только через безналичный расчет")
                            return@Switch
                        }
                        changeState(coroutineScope, isLoading, utils, isChecked)

                    },
                    thumbContent = {
                        if (currentPayment.value?.startsWith("3_") != false && isLoading.value)
                            CircularProgressIndicator(
                                modifier = Modifier.padding(2.dp),
                                color = if (isChecked.value) Color.White else BACKGROUND_CIRCLE_ADD_ORDER_HISTORY,
                                strokeWidth = 2.dp
                            )
                    },
                    colors = SwitchDefaults.colors(
                        checkedThumbColor = BACKGROUND_CIRCLE_ADD_ORDER_HISTORY,
                        checkedTrackColor = Color.White,
                        checkedBorderColor = Color.Transparent,
                        uncheckedThumbColor = Color.White,
                        uncheckedTrackColor = Color(0xFFEBEBEB),
                        uncheckedBorderColor = Color.Transparent
                    )
                )
            }
        }
    }
}

/**
 * Places the block centered on a white background for the IDE preview.
 */
@Preview
@Composable
private fun CashbackBlockPreview() {
    Box(Modifier.background(Color.White).fillMaxSize(), contentAlignment = Alignment.Center) {
        CashbackBlock()
    }
}

/**
 * Flips isChecked on the server. The early return drops taps made while any request, including the
 * initial query, is still running. newValue is read inside the coroutine from the current state.
 * Only a successful response posts newValue and sets mustUpdatePrice. A failed response or an
 * error keeps the old value, and isLoading is cleared in both cases.
 */
private fun changeState(
    coroutineScope: CoroutineScope,
    isLoading: MutableState<Boolean>,
    utils: ApiUtils,
    isChecked: State<Boolean>
) {
    if (isLoading.value) return
    coroutineScope.launch(Dispatchers.IO) {
        isLoading.value = true
        val newValue = !(isChecked.value)
        // With ExceptionCatcher.ENABLE_LOGGING on, a 2.5 s pause runs before the request, so the
        // spinner stays visible for at least that long.
        if (ExceptionCatcher.ENABLE_LOGGING)
            delay(2500)
        utils.setUseCashback(newValue).onEach {
            isLoading.value = false
            if (it.isSuccess()) {
                Variables.instance.cashbackIsChecked.postValue(newValue)
                AppVars.instance.mustUpdatePrice.postValue(true)
            }
        }.handleCatchAndCollect(block = {
            isLoading.value = false
        })
    }
}
