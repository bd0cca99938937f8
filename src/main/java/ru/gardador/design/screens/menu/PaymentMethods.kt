/*
 * Shows a bottom-sheet dialog where the user picks how to pay: a cash entry, an optional cashback
 * row and the entries built from the client options. Selection and removal state lives in the
 * global Variables object, while the options list, the cashback row's visibility and the remove
 * dialog use local Compose state. Client options first come from the globally stored copy and are
 * then refreshed through loadItems, which updates the global copy, the cache and the local list
 * together. Each load and each selection re-runs canShowCashback, so the cashback row follows both
 * the selected method and the score.
 */
package ru.gardador.design.screens.menu

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.gardador.api.data.api.SubscribeInfo
import ru.gardador.api.data.api.options.ClientOptions
import ru.gardador.api.handleCatchAndCollect
import ru.gardador.api.utils.modules.ApiUtils
import ru.gardador.api.utils.modules.CacheUtils
import ru.gardador.api.data.api.CardData
import ru.gardador.design.R
import ru.gardador.design.components.BaseDialog
import ru.gardador.design.components.CardDrawer
import ru.gardador.design.components.SmallPrimaryButton
import ru.gardador.design.data.DialogLevelInfo
import ru.gardador.design.extensions.rememberApiUtils
import ru.gardador.design.extensions.rememberCacheUtils
import ru.gardador.design.extensions.rememberCoroutineHost
import ru.gardador.design.extensions.rememberToastHost
import ru.gardador.design.enums.BottomSheetEnums
import ru.gardador.design.prefs.AppVars
import ru.gardador.design.prefs.SyncProtoRes
import ru.gardador.design.prefs.Variables
import ru.gardador.design.utils.AppMetrics

@Composable
fun PaymentMethods() {
    // The "1" fallback is used until the LiveData emits, and it is the same id the cash entry
    // below uses.
    val selectedPaymentMethod = Variables.instance.selectedPaymentMethodState.observeAsState("1")
    val cashbackScore = Variables.instance.cashbackScore.observeAsState(0)
    val apiUtils = rememberApiUtils()
    val toastHost = rememberToastHost()
    val cacheUtils = rememberCacheUtils()
    // Starts at ClientOptions.DEFAULT, then takes the stored global options in the first effect,
    // then each fresh API result; the list of entries is built from it.
    val optionsBundle = remember {
        mutableStateOf(ClientOptions.DEFAULT)
    }
    val coroutineScope = rememberCoroutineScope()
    // Only canShowCashback writes this flag, which drives the AnimatedVisibility of the cashback
    // row.
    val canShowCashbackBlock = remember { mutableStateOf(false) }

    val leve5Dialog = SyncProtoRes.DIALOG_LEVEL_5.observeAsState(DialogLevelInfo())
    // Reruns each time the level-5 dialog flag changes and loads only while it is false, so
    // options are fetched again once that dialog stops showing. It also runs on first composition,
    // so with a false flag the options load here as well as in the effect below.
    LaunchedEffect(leve5Dialog.value.canShowDialog) {
        if (leve5Dialog.value.canShowDialog) return@LaunchedEffect
        loadItems(
            apiUtils,
            cacheUtils,
            optionsBundle,
            coroutineScope,
            selectedPaymentMethod,
            cashbackScore,
            canShowCashbackBlock
        )
    }

    LaunchedEffect(Unit) {
        // The URL is read once when the sheet opens; the add-card button does nothing while it is
        // null.
        Variables.instance.urlToOpen = apiUtils.paymentUrl
        // The stored options are shown at once, before the network result replaces them.
        optionsBundle.value = Variables.instance.clientOptions

        // Computes the cashback row from the current selection before fresh options arrive.
        canShowCashback(coroutineScope, selectedPaymentMethod, cashbackScore, canShowCashbackBlock)

        loadItems(
            apiUtils,
            cacheUtils,
            optionsBundle,
            coroutineScope,
            selectedPaymentMethod,
            cashbackScore,
            canShowCashbackBlock
        )
    }

    val showDialogRemoveCard = remember { mutableStateOf(false) }
    val coroutineHost = rememberCoroutineHost()
    val subscribeInfo = AppVars.instance.subscribeInfoState.observeAsState(SubscribeInfo())

    if (showDialogRemoveCard.value) {
        AlertDialog(onDismissRequest = { showDialogRemoveCard.value = false },
            confirmButton = {
                TextButton(onClick = {
                    coroutineHost.launch {
                        // This holds the entry chosen by long press; if it is null nothing runs
                        // and the dialog stays open.
                        Variables.instance.selectedCardToRemove?.let {
                            apiUtils.removeCard(it.id)
                                .onEach { respond ->
                                    if (!respond.isSuccess) {
                                        toastHost.show(respond.getErrorMessage())
                                    } else {
                                        // Reloading drops the removed card from the list;
                                        // loadItems is awaited here, so the success toast only
                                        // shows after the reload.
                                        loadItems(
                                            apiUtils,
                                            cacheUtils,
                                            optionsBundle,
                                            coroutineScope,
                                            selectedPaymentMethod,
                                            cashbackScore,
                                            canShowCashbackBlock
                                        )

                                        toastHost.show(R.string.card_removed)
                                    }
                                    // Closes the dialog after either outcome of the removal call.
                                    showDialogRemoveCard.value = false
                                }.handleCatchAndCollect()
                        }
                    }
                }) { Text(stringResource(R.string.conf), fontWeight = FontWeight.Bold) }
            },
            dismissButton = {
                TextButton(onClick = {
                    showDialogRemoveCard.value = false
                }) { Text(stringResource(R.string.cancel), fontWeight = FontWeight.Bold) }
            },
            title = {
                Text(text = stringResource(R.string.remove_card_title))
            },
            text = {
                Text(text = stringResource(R.string.remove_card_text))
            }
        )
    }


    BaseDialog(
        modifier = Modifier.fillMaxHeight(0.65f),
        title = "",
        bottomContent = {
            SmallPrimaryButton(text = R.string.continu) {
                // Continue leaves the sheet through the shared back stack rather than closing it
                // directly.
                SyncProtoRes.processBackStack()
            }
        },
        startPadding = 0.dp,
        endPadding = 0.dp,
        topPadding = 0.dp,
        bottomPadding = 0.dp,
        useLazyColumn = true,
        moreContent = {
            item {
                SmallPrimaryButton(text = R.string.add_card) {
                    Variables.instance.urlToOpen?.let {
                        // The web view sheet opens with PaymentMethodMenu pushed as its back
                        // entry, so going back returns to this menu.
                        SyncProtoRes.CURRENT_SHEET_STATE.postValue(BottomSheetEnums.WebView)
                        SyncProtoRes.BACK_STACK.postValue(BottomSheetEnums.PaymentMethodMenu)
                    }
                }
            }
            item {
                Text(
                    text = stringResource(id = R.string.payment_methods_text_2),
                    textAlign = TextAlign.Start,
                    style = MaterialTheme.typography.titleMedium,
                    color = MaterialTheme.colorScheme.onBackground,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 16.dp)
                )
            }
            if (subscribeInfo.value.name.isBlank()) {
                // The cash entry appears only when the subscription info has a blank name.
                item {
                    CardDrawer(
                        CardData("1", stringResource(id = R.string.cash), "", "cash"),
                        Variables.instance.selectedPaymentMethodState.observeAsState("1").value,
                        {}
                    ) {
                        // Cash uses id "1", the same value used as the default selection.
                        Variables.instance.selectedPaymentMethod = "1"
                        AppMetrics.PaymentMethodsMenu.onClickDefault()
                        Variables.instance.selectedPaymentMethodImageState.postValue("cash")
                        // "1" is passed explicitly, so the check does not depend on when the
                        // observed selection state updates.
                        canShowCashback(coroutineScope, selectedPaymentMethod, cashbackScore, canShowCashbackBlock, "1")
                    }
                }
            }

            item {
                AnimatedVisibility(
                    visible = canShowCashbackBlock.value,
                    enter = expandVertically(),
                    exit = shrinkVertically()
                ) {
                    // Choosing this row only posts the "cashback" image; selectedPaymentMethod
                    // keeps its current value, so the row stays visible.
                    val balls = CardData("", stringResource(id = R.string.balls), "", "cashback")
                    CardDrawer(
                        balls,
                        Variables.instance.selectedPaymentMethodState.observeAsState("1").value,
                        {
                        },
                        {
                            Variables.instance.selectedPaymentMethodImageState.postValue(balls.paymentSystem)
                        }
                    )
                }
            }

            items(optionsBundle.value.toCardDataList()) { card ->
                CardDrawer(card, selectedPaymentMethod.value,
                    onLongClick = {
                        if (card.isCard()) {
                            // Only entries whose isCard() is true can be marked for removal;
                            // others ignore the long press.
                            Variables.instance.selectedCardToRemove = card
                            showDialogRemoveCard.value = true
                        }
                    }) {
                    Variables.instance.selectedPaymentMethod = card.id
                    if (card.id == "1") AppMetrics.PaymentMethodsMenu.onClickDefault()
                    Variables.instance.selectedPaymentMethodImageState.postValue(card.paymentSystem)
                    // The clicked id is passed directly instead of reading selectedPaymentMethod,
                    // whose State may not have updated yet.
                    canShowCashback(coroutineScope, selectedPaymentMethod, cashbackScore, canShowCashbackBlock, card.id)
                }
            }
        })
}

// The cashback block is shown only for "3_" methods when there is at least one cashback point.
private fun canShowCashback(
    scope: CoroutineScope,
    selectedPaymentMethod: State<String>,
    cashbackScore: State<Int>,
    canShowCashbackBlock: MutableState<Boolean>,
    method: String = selectedPaymentMethod.value
) = scope.launch {
    // For example, method "3_x" with score 2 gives true, "3_x" with score 0 gives false, and "1"
    // gives false whatever the score.
    canShowCashbackBlock.value = method.startsWith("3_") && cashbackScore.value >= 1
}

/**
 * Fetches client options on Dispatchers.IO and suspends until the flow returned by
 * getClientOptions is collected through handleCatchAndCollect. Each emission with a result
 * replaces the options everywhere they are kept and recomputes the cashback row.
 */
private suspend fun loadItems(
    apiUtils: ApiUtils,
    cacheUtils: CacheUtils,
    optionsBundle: MutableState<ClientOptions>,
    scope: CoroutineScope,
    selectedPaymentMethod: State<String>,
    cashbackScore: State<Int>,
    canShowCashbackBlock: MutableState<Boolean>
) = withContext(Dispatchers.IO) {
    // Emissions whose result is null are skipped, so the list keeps its previous options.
    apiUtils.getClientOptions().onEach { d ->
        d.result?.let {
            // The global copy is set first, so code that reads Variables.instance.clientOptions,
            // such as the first effect on the next opening, sees the newest options.
            Variables.instance.clientOptions = it
            // The options are written to the cache so they can be restored later without a
            // request.
            cacheUtils.writeClientOptions(it)
            // Setting this state rebuilds the list of entries in the dialog.
            optionsBundle.value = it
            // The cashback row is recomputed from the current selection, since the new options may
            // have changed the list.
            canShowCashback(scope, selectedPaymentMethod, cashbackScore, canShowCashbackBlock)
        }
    }.handleCatchAndCollect()
}
