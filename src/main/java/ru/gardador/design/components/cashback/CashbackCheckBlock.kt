/*
 * Renders a tappable row that lets the user spend cashback points on a trip and keeps a shared
 * cashback flag in step with the server. On first composition it asks the server whether cashback
 * is currently in use and posts the answer into the Variables LiveData, which the switch then
 * reads back through observeAsState. Tapping the row or the switch calls changeState, which sends
 * the opposite value and, once the server replies, posts it together with a price-refresh flag.
 * One local isLoading state is shared by the initial load and every toggle.
 */
package ru.gardador.design.components.cashback

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.onEach
import ru.gardador.api.handleCatchAndCollect
import ru.gardador.api.utils.ExceptionCatcher
import ru.gardador.api.utils.modules.ApiUtils
import ru.gardador.design.R
import ru.gardador.design.components.BrandText
import ru.gardador.design.extensions.rememberApiUtils
import ru.gardador.design.prefs.AppVars
import ru.gardador.design.prefs.Variables
import ru.gardador.design.theme.COLOR_BLACK

@Composable
fun CashbackCheckBlock(horizontalPadding: Dp = 20.dp) {
    // Starts as false until the LiveData emits, so the switch shows off before the first server
    // answer arrives.
    val cashbackIsChecked = Variables.instance.cashbackIsChecked.observeAsState(false)
    // Remembered per composition and passed by reference into changeState, so the initial load and
    // each toggle set and clear the same flag.
    val isLoading = remember { mutableStateOf(false) }
    val utils = rememberApiUtils()
    val coroutineScope = rememberCoroutineScope()
    val cashbackScoreText = Variables.instance.cashbackScoreText.observeAsState("")
    // Keyed on Unit, so the fetch runs once each time the block enters composition, not on every
    // recomposition.
    LaunchedEffect(key1 = Unit) {
        isLoading.value = true
        utils.canUseCashback()
            .onEach {
                isLoading.value = false
                // A null result or a null useCashbackFunds is posted as false, so the switch never
                // stays in an unknown state.
                Variables.instance.cashbackIsChecked.postValue(
                    it.result?.useCashbackFunds ?: false
                )
            }
            .handleCatchAndCollect {
                // isLoading is cleared here as well as in onEach, so whichever path runs releases
                // the tap gate; cashbackIsChecked is left as it was.
                isLoading.value = false
            }
    }

    // The whole row, at least 56 dp tall, is clickable, so a tap anywhere toggles the same way as
    // the switch itself.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 56.dp)
            .clickable {
                changeState(
                    scope = coroutineScope,
                    apiUtils = utils,
                    isLoading = isLoading,
                    cashbackIsChecked = cashbackIsChecked
                )
            },
        contentAlignment = Alignment.Center
    ) {
        Row(
            modifier = Modifier
                .padding(horizontal = horizontalPadding)
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A fixed 42 dp box centres the 24 dp coin icon, leaving 9 dp on each side.
            Box(Modifier.size(42.dp), contentAlignment = Alignment.Center) {
                AsyncImage(
                    model = R.drawable.gardador_coin_deact,
                    contentDescription = null,
                    modifier = Modifier.size(24.dp)
                )
            }
            Spacer(modifier = Modifier.width(8.dp))
            // weight(1f) gives the text column all width left after the icon, spacer and switch,
            // pushing the switch to the end of the row.
            Column(
                modifier = Modifier
                    .weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                BrandText(
                    text = "Потратить баллы на поездку",
                    fontSize = 14,
                    fontWeight = FontWeight(700)
                )
                BrandText(
                    text = "Доступно: ${cashbackScoreText.value}",
                    fontSize = 11,
                    color = COLOR_BLACK.copy(alpha = 0.6f),
                    fontWeight = FontWeight(400)
                )
            }
            // The switch receives isLoading so it can reflect a pending request, and reuses the
            // row's handler.
            CashbackSwitch(isChecked = cashbackIsChecked.value, isLoading = isLoading.value) {
                changeState(
                    scope = coroutineScope,
                    apiUtils = utils,
                    isLoading = isLoading,
                    cashbackIsChecked = cashbackIsChecked
                )
            }
        }
    }
}

/**
 * Sends the inverted cashback choice to the server and mirrors it into the shared Variables
 * LiveData on success. Taps on the row or the switch are dropped while a load or toggle is in
 * flight, so a second request cannot start from a stale value.
 */
private fun changeState(
    scope: CoroutineScope,
    apiUtils: ApiUtils,
    isLoading: MutableState<Boolean>,
    cashbackIsChecked: State<Boolean>
) {
    if (isLoading.value) return
    isLoading.value = true
    scope.launch(Dispatchers.IO) {
        // The flip is computed from the observed state inside the coroutine; if the switch shows
        // true, false is sent.
        val newState = !cashbackIsChecked.value
        // Artificial delay while logging is enabled
        if (ExceptionCatcher.ENABLE_LOGGING) delay(2_500L)
        apiUtils.setUseCashback(newState)
            .onEach {
                // Posting happens only after the server accepts the change, so the shown state
                // follows the server rather than the tap; mustUpdatePrice asks other observers to
                // recompute the price.
                Variables.instance.cashbackIsChecked.postValue(newState)
                AppVars.instance.mustUpdatePrice.postValue(true)
                isLoading.value = false
            }
            .handleCatchAndCollect {
                isLoading.value = false
            }
    }
}
