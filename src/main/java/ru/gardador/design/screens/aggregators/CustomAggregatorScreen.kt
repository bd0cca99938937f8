/*
 * Shows a full-height dialog sheet that lists aggregator offers for the current order, backed by
 * an AggregatorsModel that it asks to load on entry and on each Update tap. The model's LiveData
 * for the loading flag, the list, the discount text and the error decide what is drawn. App-wide
 * LiveData in SyncProtoRes open the two cancel-search confirmation dialogs and receive the first
 * hint state. A remembered correlation-uid holder is handed to both the list content and the
 * single-cancel action, so a value either of them stores is seen by the other. Errors appear as
 * toasts and are then cleared in the model.
 */
package ru.gardador.design.screens.aggregators

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.TextButton
import androidx.compose.material3.AlertDialog
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import ru.gardador.api.data.api.SubscribeInfo
import ru.gardador.design.R
import ru.gardador.design.clickWithoutAnimation
import ru.gardador.design.components.BaseDialogImpl
import ru.gardador.design.components.BaseDialogTitle
import ru.gardador.design.components.BrandButton
import ru.gardador.design.components.BrandText
import ru.gardador.design.components.banners.SubscribeAdBannerPayment
import ru.gardador.design.config.AppInitializer
import ru.gardador.design.enums.AggregatorHintEnum
import ru.gardador.design.extensions.Carousel
import ru.gardador.design.extensions.rememberModelFactory
import ru.gardador.design.extensions.rememberSettingUtils
import ru.gardador.design.extensions.rememberToastHost
import ru.gardador.design.models.AggregatorsModel
import ru.gardador.design.prefs.AppVars
import ru.gardador.design.prefs.Constants
import ru.gardador.design.prefs.SyncProtoRes
import ru.gardador.design.prefs.Variables
import ru.gardador.design.theme.COLOR_GRAY_3
import ru.gardador.design.utils.ImageUtils

/**
 * Takes no parameters, so everything it shows comes from the view model, app-wide LiveData and
 * singletons; two instances on screen would share the same dialog flags and hint state.
 */
@Composable
fun CustomAggregatorScreen(
) {
    // viewModel() returns the same AggregatorsModel for the enclosing ViewModelStoreOwner, so
    // recomposition neither creates a new model nor drops loaded data.
    val viewModel: AggregatorsModel = viewModel(factory = rememberModelFactory())
    val toastHostState = rememberToastHost()

    //region LifeCycle

    LaunchedEffect(Unit) {
        // Keyed on Unit, so this first load runs once each time the screen enters composition;
        // later loads come only from the Update button.
        viewModel.loadAggregators()
    }

    // Stops the model's poll loop once, when this screen leaves composition.
    DisposableEffect(Unit) {
        AggregatorsDisposeResult(viewModel)
    }

    //endregion

    val isLoadingState = viewModel.isLoading.observeAsState(true)
    // The State object is kept apart from this delegate because AggregatorsListContent takes the
    // State itself, while the rest of the screen reads the plain value. The initial true keeps
    // Update, the scrollbar and the hint check off until the model first reports.
    val isLoading by isLoadingState
    val aggregatorsState = viewModel.aggregators.observeAsState(emptyList())
    val discountMessage by viewModel.discountMessage.observeAsState("")
    val error by viewModel.errorMessage.observeAsState("")

    //region Cancel aggregated by id
    val cancelAggregatorName by SyncProtoRes.SHOW_CANCEL_SEARCH_AGGREGATOR_NAME.observeAsState("")
    val canShowCancelDialogAll by SyncProtoRes.CAN_SHOW_DIALOG_CANCEL_AGGREGATORS.observeAsState(false)
    // This holder survives recomposition and is passed by reference to both AggregatorsListContent
    // and CancelAggregatorAction, so either of them can store a value that the other reads.
    val aggregatorCorrelationUid = remember { mutableStateOf("") }

    // Confirm cancels the order with all its aggregator calls and leaves the sheet.
    if (canShowCancelDialogAll) {
        // Tapping outside and the Cancel button both only post false to the flag, so nothing is
        // cancelled on those paths. postValue applies on the main thread later, so the dialog
        // closes on a following recomposition.
        AlertDialog(
                onDismissRequest = { SyncProtoRes.CAN_SHOW_DIALOG_CANCEL_AGGREGATORS.postValue(false) },
                confirmButton = CustomAggregatorScreenLambdas.lambda_2,
                dismissButton = {
                    TextButton(
                            onClick = { SyncProtoRes.CAN_SHOW_DIALOG_CANCEL_AGGREGATORS.postValue(false) }
                    ) {
                        BrandText(
                                text = stringResource(id = R.string.cancel),
                                fontSize = 16
                        )
                    }
                },
                title = { BrandText(text = "Отменить поиск?") },
                text = {
                    BrandText(
                            text = stringResource(id = R.string.aggregator_cancel_all_body, cancelAggregatorName),
                            fontSize = 16
                    )
                }
        )
    }

    // Any non-blank name opens this dialog, and the name is formatted into the body text. Both
    // dismiss paths post an empty string to close it. The two ifs are independent, so if both
    // flags are set, both dialogs are composed.
    if (cancelAggregatorName.isNotBlank()) {
        AlertDialog(
                onDismissRequest = { SyncProtoRes.SHOW_CANCEL_SEARCH_AGGREGATOR_NAME.postValue("") },
                confirmButton = {
                    TextButton(
                            onClick = CancelAggregatorAction(viewModel, aggregatorCorrelationUid)
                    ) {
                        BrandText(
                                text = stringResource(id = R.string.confirm),
                                fontSize = 16
                        )
                    }
                },
                dismissButton = {
                    TextButton(
                            onClick = { SyncProtoRes.SHOW_CANCEL_SEARCH_AGGREGATOR_NAME.postValue("") }
                    ) {
                        BrandText(
                                text = stringResource(id = R.string.cancel),
                                fontSize = 16
                        )
                    }
                },
                title = { BrandText(text = "Отменить поиск?") },
                text = {
                    BrandText(
                            text = stringResource(id = R.string.aggregator_cancel_body, cancelAggregatorName),
                            fontSize = 16
                    )
                }
        )
    }
    //endregion

    LaunchedEffect(key1 = error) {
        // The effect is keyed on the message text, so it restarts only when the text changes. A
        // blank value, including the reset below, ends it at once.
        if (error.isBlank()) return@LaunchedEffect

        toastHostState.show(error)

        // Clearing sets the key back to "", so a repeated message such as "timeout" → "" →
        // "timeout" changes the key again and is shown again. Without the reset, the second
        // "timeout" would not relaunch the effect.
        viewModel.errorMessage.postValue("")
    }

    //region Click logic

    // The banner opens the subscription page itself (a second page here would open on the same tap).
    fun subscribeBannerPaymentClick() {}

    //endregion

    val settingUtils = rememberSettingUtils()

    // The effect restarts on each change of the loading flag and returns while the flag is true.
    // The initial true returns, the switch to false after the first load runs the check, and each
    // Update tap repeats the true-then-false cycle and the check.
    LaunchedEffect(isLoading) {
        //region Show dialog hint
        if (isLoading) return@LaunchedEffect

        if (!settingUtils.readSetting().showHintDialogAggregatorInfo) return@LaunchedEffect

        // The hint state is posted only while showHintDialogAggregatorInfo reads true, and
        // HideAggregatorHintDialogSettings is applied right after the post.
        SyncProtoRes.AGGREGATOR_HINT_STATE.postValue(AggregatorHintEnum.First)
        settingUtils.applySettings(HideAggregatorHintDialogSettings)
        //endregion
    }

    // Whether the name of this app-wide subscription info is blank decides below if the ad banner
    // is shown.
    val subscribeInfo by AppVars.instance.subscribeInfoState.observeAsState(SubscribeInfo())
    // The LazyColumn and the Carousel share this one list state, which is how the scrollbar
    // follows the list's scroll position.
    val lazyListState = rememberLazyListState()

    // The sheet fills the height it is offered. Its single Column child takes weight(1f) so the
    // list further down can claim whatever height is left after the header rows.
    BaseDialogImpl(
            modifier = Modifier
                .fillMaxHeight(1f)
                .clickWithoutAnimation { }
    ) {
        //region Title

        Column(Modifier
                .fillMaxWidth()
                .weight(1f)
                .padding(start = Constants.DEFAULT_DIALOG_START_PADDING, end = Constants.DEFAULT_DIALOG_START_PADDING)) {
            BaseDialogTitle(
                    modifier = Modifier
                            .padding(top = 32.dp)
                            .fillMaxWidth(),
                    title = stringResource(R.string.aggregators_title),
                    titleFontSize = 24,
                    titleTextAlign = TextAlign.Start
            )

            BrandText(
                    text = stringResource(R.string.aggregators_body),
                    modifier = Modifier.fillMaxWidth(),
                    color = COLOR_GRAY_3,
                    fontSize = 14,
                    fontWeight = FontWeight(400),
            )

            //endregion
            Spacer(Modifier.height(8.dp))

            // Visibility tests isNotEmpty, not isNotBlank, so a whitespace-only discount still
            // expands the row. Enter and exit both animate the height over 300 ms.
            AnimatedVisibility(
                    visible = discountMessage.isNotEmpty(),
                    enter = expandVertically(animationSpec = tween(300)),
                    exit = shrinkVertically(animationSpec = tween(300))
            ) {
                // During the exit animation this reads the current message, which is already
                // empty, so the shrinking row shows no text.
                AggregatorDiscountText(discount = discountMessage)
            }

            // The payment banner is shown only while the subscription name is blank. Its click
            // handler is the empty local function above.
            if (subscribeInfo.name.isBlank()) {
                SubscribeAdBannerPayment(
                        onClick = ::subscribeBannerPaymentClick
                )
            }
            Spacer(Modifier.height(8.dp))
            Row(
                    modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(min = 40.dp),
                    verticalAlignment = Alignment.CenterVertically
            ) {
                // This Box takes half the row even while loading hides the button, so the
                // order-type label keeps its place. The row's 40 dp minimum height keeps its
                // height too.
                Box(modifier = Modifier.weight(1f)) {
                    if (!isLoading) {
                        BrandButton(
                                text = stringResource(R.string.update),
                                onClick = { viewModel.loadAggregators() },
                                height = 40.dp,
                                fontSize = 16,
                                paddingValues = PaddingValues(start = 12.dp, end = 12.dp),
                                radius = 10.dp
                        )
                    }
                }

                Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.BottomEnd) {
                    BrandText(
                            text = stringResource(ImageUtils.classAutoToString(Variables.instance.SELECTED_ORDER_TYPE)),
                            color = AppInitializer.brandColor,
                            fontSize = 16
                    )
                }
            }

            // weight(1f) gives this row all the height left in the column after the header rows
            // and the bottom 8 dp spacer, so the list scrolls inside it instead of growing the
            // sheet.
            Row(
                    modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f)
            ) {
                LazyColumn(
                        modifier = Modifier
                                .fillMaxWidth()
                                .weight(1f),
                        state = lazyListState
                ) {
                    // AggregatorsListContent returns a function that is called here with the
                    // LazyColumn's LazyListScope. It receives the State holders rather than their
                    // values, so the loading flag and the list are read inside that content.
                    AggregatorsListContent(isLoadingState, Color.Gray, aggregatorsState, viewModel, aggregatorCorrelationUid)(this)
                }

                Spacer(modifier = Modifier.width(8.dp))

                // Only the bar is removed while loading and the 8 dp spacer stays, so the list's
                // width changes by just the bar's 4 dp.
                if (!isLoading) {
                    Carousel(
                            state = lazyListState,
                            modifier = Modifier
                                    .fillMaxHeight()
                                    .width(4.dp)
                    )
                }
            }

            Spacer(Modifier.height(8.dp))
        }
    }
}

/** The discount the aggregators give on this order. */
@Composable
private fun AggregatorDiscountText(discount: String) {
    // The text spans the full width, so long messages wrap across the whole row. Bold 14 sp in the
    // brand colour sets it apart from the grey 14 sp description above it.
    BrandText(
        text = discount,
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
        color = AppInitializer.brandColor,
        fontSize = 14,
        fontWeight = FontWeight.Bold,
    )
}
