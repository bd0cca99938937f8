/*
 * Renders the order screen's main button and picks its label and click action from the shared
 * state passed in by the caller. A LaunchedEffect chooses either the "next" label, when additional
 * fields exist, or the caller's text and subtext. While composing, finished loading with an empty
 * price list overrides that with the cannot-create label. A click does nothing while isLoading is
 * true. Otherwise it opens the additional-fields sheet if fields exist, then the cancel dialog if
 * there are no prices, and only then calls createOrder.
 */
package ru.gardador.design.components.order

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

import ru.gardador.api.data.api.PriceData
import ru.gardador.api.data.api.options.AdditionalField
import ru.gardador.design.R
import ru.gardador.design.components.BrandButton
import ru.gardador.design.enums.BottomSheetEnums
import ru.gardador.design.prefs.SyncProtoRes
import ru.gardador.design.prefs.Variables

@Composable
fun OrderButton(isLoading: MutableState<Boolean>,
                prices: SnapshotStateList<PriceData>,
                additionalFields: SnapshotStateList<AdditionalField>,
                showDialogCancelOrder: MutableState<Boolean>,
                runtimeText: MutableState<String>,
                buttonText: String,
                buttonSubText: String,
                createOrder: (scheduled: Boolean) -> Unit
) {
    // The spinner follows this observed value, which starts as false before the source emits.
    val orderCreateIsLoading = Variables.instance.orderCreateIsLoading.observeAsState(false)
    val buttonText1 = remember { mutableStateOf("") }
    val buttonSubText1 = remember { mutableStateOf("") }
    val context = LocalContext.current

    // The effect restarts when any key changes; runtimeText.value is never read inside, so it only
    // forces the labels to be recomputed.
    LaunchedEffect(additionalFields.isNotEmpty(), runtimeText.value, prices.isEmpty(), buttonText, buttonSubText) {
        if (additionalFields.isNotEmpty()) {
            buttonText1.value = context.getString(R.string.next)
            buttonSubText1.value = ""
        } else {
            buttonText1.value = buttonText
            buttonSubText1.value = buttonSubText
        }
    }

    Box(
        Modifier.fillMaxWidth().padding(start = 16.dp, end = 16.dp, top = 16.dp)
    )
    {
        // This write happens during composition, so it runs again on every recomposition and
        // replaces whatever the effect last set, for as long as prices stay empty after loading.
        if (!isLoading.value && prices.isEmpty()) {

            buttonText1.value = context.getString(R.string.cannot_create_orders)
            buttonSubText1.value = ""

        }
        // loadingBlocked uses the same condition as the override above, so the blocked state and
        // the cannot-create label appear together.
        BrandButton(
            buttonText1.value,
            onClick = {
                if (!isLoading.value) {
                    if (additionalFields.isNotEmpty()) {
                        // Opens the additional-fields sheet and records ConfigOrder as the
                        // back-stack entry.
                        SyncProtoRes.CURRENT_SHEET_STATE.postValue(BottomSheetEnums.AdditionalFieldsScreen)
                            SyncProtoRes.BACK_STACK.postValue(BottomSheetEnums.ConfigOrder)
                    } else if (prices.isEmpty()) {
                            showDialogCancelOrder.value = true

                    } else {
                        // The flag is set when the button shows the taxi selection label
                        createOrder(
                            buttonText1.value == "Выбрать такси"
                        )
                    }
                }
            },
            Modifier.fillMaxWidth().heightIn(min = 64.dp),
            subText = buttonSubText1.value,
            height = 60.dp,
            loading = orderCreateIsLoading.value,
            loadingBlocked = !isLoading.value && prices.isEmpty()
        )
    }
}
