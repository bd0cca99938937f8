/*
 * Renders one aggregator row of an order screen, plus a copy of that row with no click handling.
 * CustomAggregatorScreenComponents draws the logo, name, arrival time or order status, and prices.
 * While an order is live it also draws a cancel button and a progress bar. Tapping the row asks
 * AggregatorsModel to send the order to that partner and logs a metric. Rows at index 0 and 1 also
 * post their measured screen position, paired with their data, to SyncProtoRes as
 * AggregatorHintData; EmptyAggregatorComponent takes such an AggregatorHintData and redraws the
 * row layout from it.
 */
package ru.gardador.design.screens.aggregators

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import ru.gardador.api.data.api.aggregator.AggregatorData
import ru.gardador.design.R
import ru.gardador.design.components.BrandText
import ru.gardador.design.data.AggregatorHintData
import ru.gardador.design.data.ItemGlobalScreenData
import ru.gardador.design.extensions.rememberApiUtils
import ru.gardador.design.models.AggregatorsModel
import ru.gardador.design.populate
import ru.gardador.design.prefs.SyncProtoRes
import ru.gardador.design.theme.AGGREGATOR_GRADIENT_BOTTOM_COLOR
import ru.gardador.design.theme.AGGREGATOR_GRADIENT_TOP_COLOR
import ru.gardador.design.theme.BACKGROUND_CIRCLE_ADD_ORDER_HISTORY
import ru.gardador.design.theme.COLOR_BLACK
import ru.gardador.design.theme.COLOR_GRAY_3
import ru.gardador.design.theme.COLOR_GRAY_7
import ru.gardador.design.theme.COLOR_ORDER_OLD_PRICE
import ru.gardador.design.theme.COLOR_RED
import ru.gardador.design.utils.AppMetrics

/**
 * Draws one aggregator row whose look depends on two fields. A blank orderStatusName means no
 * order is in progress: gray card, arrival time and the price on the right. A non-blank one
 * switches to the gradient card, the status text and a progress bar. An orderStatusId other than
 * "0" replaces the right-hand price with a cancel button, which writes partnerId into
 * cancelAggregatorId, a state the caller owns. The default index of -1 matches neither 0 nor 1, so
 * such a row never posts hint data.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun CustomAggregatorScreenComponents(
    aggregatorData: AggregatorData,
    aggregatorsModel: AggregatorsModel,
    cancelAggregatorId: MutableState<String>,
    index: Int = -1,
) {
    // onGloballyPositioned runs after each layout pass that places this box, so rows 0 and 1 post
    // a fresh AggregatorHintData every time, not once; any other index does nothing here.
    Box(
        modifier = Modifier
            .padding(top = 8.dp, bottom = 8.dp).onGloballyPositioned {
                // The first two items publish their on-screen position (shifted up) for the hint overlay
                if (index == 0) {
                    val data = ItemGlobalScreenData(it).apply {
                        // The copied position keeps x and lowers y by 120, so a row measured at y
                        // = 500 is published at y = 380; both indexes apply the same shift.
                        this.position = position.copy(y = position.y - 120)
                    }
                    val aggregatorHintData = AggregatorHintData(aggregatorData, data)
                    // Row 0 and row 1 post to separate channels, AGGREGATOR_1_DATAS and
                    // AGGREGATOR_2_DATAS, so the two positions are held apart rather than
                    // overwriting each other.
                    SyncProtoRes.AGGREGATOR_1_DATAS.postValue(aggregatorHintData)
                } else if (index == 1) {
                    val data = ItemGlobalScreenData(it).apply {
                        this.position = position.copy(y = position.y - 120)
                    }
                    val aggregatorHintData = AggregatorHintData(aggregatorData, data)
                    SyncProtoRes.AGGREGATOR_2_DATAS.postValue(aggregatorHintData)
                }
            },
        contentAlignment = Alignment.TopStart
    ) {
        // The gradient is built on every recomposition but is only used when an order status is
        // present.
        val brush = Brush.linearGradient(
            0f to AGGREGATOR_GRADIENT_TOP_COLOR,
            1f to AGGREGATOR_GRADIENT_BOTTOM_COLOR
        )
        // The card background depends only on orderStatusName: blank gives solid COLOR_GRAY_7,
        // anything else gives the gradient. The 2 dp top padding sits inside the background, so a
        // strip of it shows above the content, and the clip after it rounds the children,
        // including the progress bar at the bottom.
        Column(
            modifier = Modifier
                .background(
                    brush = if (aggregatorData.orderStatusName.isBlank()) {
                        SolidColor(COLOR_GRAY_7)
                    } else {
                        brush
                    },
                    shape = RoundedCornerShape(8.dp)
                )
                .padding(top = 2.dp)
                .clip(RoundedCornerShape(8.dp)),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            // The whole row is the tap target for sending the order; the cancel box inside it has
            // its own click handler, which takes taps that land on it.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 74.dp)
                    .clickable {
                        // The order request is sent first and on every tap, whatever the current
                        // status; the branches below only choose which metric to log.
                        aggregatorsModel.sendOrderToAggregator(aggregatorData.partnerId)
                        // The first branch whose substring appears in the name, ignoring case,
                        // wins; a name that matches none of them still sends the order but logs no
                        // metric.
                        when {
                            aggregatorData.name.contains("yandex", ignoreCase = true) -> {
                                AppMetrics.Aggregators.onSelectYandexGo()
                            }
                            aggregatorData.name.contains("поехали", ignoreCase = true) -> {
                                AppMetrics.Aggregators.onSelectGo()
                            }
                            aggregatorData.name.contains("максим", ignoreCase = true) -> {
                                AppMetrics.Aggregators.onSelectMaxim()
                            }
                            aggregatorData.name.contains("везет", ignoreCase = true) -> {
                                AppMetrics.Aggregators.onSelectVezet()
                            }
                            // contains compares characters exactly apart from case, so the
                            // spellings with е and ё are different strings; both branches log
                            // onSelectVezet, so either spelling is counted.
                            aggregatorData.name.contains("везёт", ignoreCase = true) -> {
                                AppMetrics.Aggregators.onSelectVezet()
                            }
                        }
                    },
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Spacer(modifier = Modifier.width(8.dp))
                AsyncImage(
                    model = aggregatorData.logo,
                    contentDescription = "aggregator image",
                    modifier = Modifier
                        .size(48.dp)
                        .clip(RoundedCornerShape(8.dp)),
                    contentScale = ContentScale.Crop
                )
                Spacer(modifier = Modifier.width(16.dp))
                // weight(1f) gives the text column all width left after the logo, the spacers and
                // the right-hand price or cancel button, so a long name wraps instead of pushing
                // those aside.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {

                    Row(
                        modifier = Modifier
                            .fillMaxWidth(),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        BrandText(
                            modifier = Modifier
                                .heightIn(min = 16.dp)
                                .weight(1f),
                            text = aggregatorData.name,
                            color = COLOR_BLACK,
                            fontSize = 16,
                            fontWeight = FontWeight.W700,
                        )
                        // The struck-through old price appears in the title line only while an
                        // order status is shown and the two price values differ; equal values or a
                        // blank status hide it and its spacer.
                        if (aggregatorData.orderStatusName.isBlank().not() && aggregatorData.oldPrice != aggregatorData.price) {
                            BrandText(
                                text = stringResource(R.string.order_price, aggregatorData.oldPrice),
                                color = Color(0xFFFE0C01),
                                fontSize = 12,
                                fontWeight = FontWeight.W500,
                                style = TextStyle(textDecoration = TextDecoration.LineThrough)
                            )
                            Spacer(modifier = Modifier.width(4.dp))
                        }
                        // With a blank status this text is empty, but it is still laid out and
                        // keeps its 14 dp end padding.
                        BrandText(
                            modifier = Modifier.padding(end = 14.dp),
                            text = if (aggregatorData.orderStatusName.isBlank()
                                    .not()
                            ) stringResource(R.string.order_price, aggregatorData.price) else "",
                            color = COLOR_BLACK,
                            fontSize = 16,
                            fontWeight = FontWeight.W700,
                        )
                    }
                    Spacer(modifier = Modifier.height(4.dp))
                    // The second line shows the formatted arrival time when there is no order
                    // status and the status text itself otherwise, in the same color as the
                    // progress bar in that case.
                    BrandText(
                        text = if (aggregatorData.orderStatusName.isBlank()) stringResource(
                            id = R.string.aggregator_time,
                            aggregatorData.arrivalTime
                        ) else aggregatorData.orderStatusName,
                        modifier = Modifier.heightIn(min = 16.dp),
                        color = if (aggregatorData.orderStatusName.isBlank()
                                .not()
                        ) BACKGROUND_CIRCLE_ADD_ORDER_HISTORY else COLOR_GRAY_3,
                        fontSize = 12
                    )
                }
                // Any orderStatusId other than the literal "0" counts as a cancellable order,
                // whatever orderStatusName holds.
                if (aggregatorData.orderStatusId != "0") {
                    // A tap posts the aggregator name to SHOW_CANCEL_SEARCH_AGGREGATOR_NAME and
                    // then stores partnerId in cancelAggregatorId; no cancel request is sent from
                    // this composable. combinedClickable gets only onClick, and coming after clip
                    // it keeps its ripple inside the rounded shape.
                    Box(
                        modifier = Modifier
                            .size(48.dp)
                            .background(
                                COLOR_RED,
                                RoundedCornerShape(8.dp),
                            )
                            .clip(RoundedCornerShape(8.dp))
                            .combinedClickable(
                                onClick = {
                                    SyncProtoRes.SHOW_CANCEL_SEARCH_AGGREGATOR_NAME.postValue(
                                        aggregatorData.name
                                    )
                                    cancelAggregatorId.value = aggregatorData.partnerId
                                },
                            ),
                        contentAlignment = Alignment.Center
                    ) {
                        Image(
                            imageVector = Icons.Filled.Clear,
                            "cancel order",
                            modifier = Modifier.size(24.dp),
                            colorFilter = ColorFilter.tint(Color.White)
                        )
                    }
                } else {
                    // With status id "0", the right-hand price is hidden only while
                    // orderStatusName equals this exact literal; a blank status or any other text
                    // shows it.
                    if (aggregatorData.orderStatusName != "Отправляем запрос...") {
                        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                            // Unlike the title line, this old price shows whenever the two values
                            // differ, with or without a status, e.g. the discount preview's
                            // _oldPrice "96" and _price "80" give a struck-through 96 before 80.
                            if (aggregatorData.oldPrice != aggregatorData.price) {
                                BrandText(
                                    text = stringResource(R.string.order_price, aggregatorData.oldPrice),
                                    color = Color(0xFFFE0C01),
                                    fontSize = 12,
                                    fontWeight = FontWeight.W500,
                                    style = TextStyle(textDecoration = TextDecoration.LineThrough)
                                )
                                Spacer(modifier = Modifier.width(4.dp))
                            }
                            BrandText(
                                text = stringResource(R.string.order_price, aggregatorData.price),
                                color = COLOR_BLACK,
                                fontSize = 16,
                                fontWeight = FontWeight.W500,
                            )
                        }
                    }
                }
                Spacer(modifier = Modifier.width(8.dp))
            }
            // The indeterminate progress bar runs along the card's bottom edge for as long as any
            // status text is present, on a transparent track so the gradient shows through.
            if (aggregatorData.orderStatusName.isBlank()
                    .not()
            ) {
                LinearProgressIndicator(
                    modifier = Modifier.fillMaxWidth(),
                    color = BACKGROUND_CIRCLE_ADD_ORDER_HISTORY,
                    backgroundColor = Color.Transparent,
                )
            }
        }
    }
}

/**
 * Draws a copy of the aggregator row from AggregatorHintData, taking content from its
 * aggregatorData and passing the whole object to populate on the outer box. It branches on
 * orderStatusName and orderStatusId like the interactive row but has no click handlers, no
 * title-line old price and no progress bar. Its sizes differ: an 18 sp bold name, a 14 sp subtitle
 * and a 40 dp cancel box with a 32 dp icon.
 */
@Composable
fun EmptyAggregatorComponent(data: AggregatorHintData) {
    val aggregatorData = data.aggregatorData
    // populate is applied before the padding and systemBarsPadding, so those insets are added
    // inside whatever it sets up.
    Box(
        modifier = Modifier
            .populate(data)
            .padding(top = 8.dp, bottom = 8.dp)
            .systemBarsPadding(),
        contentAlignment = Alignment.TopStart
    ) {
        val brush = Brush.linearGradient(
            0f to AGGREGATOR_GRADIENT_TOP_COLOR,
            1f to AGGREGATOR_GRADIENT_BOTTOM_COLOR
        )
        // The condition is written the other way round from the interactive row but picks the same
        // result: gradient with a status, gray without.
        Column(
            modifier = Modifier
                .background(
                    brush = if (aggregatorData.orderStatusName.isBlank()
                            .not()
                    ) brush else SolidColor(COLOR_GRAY_7),
                    shape = RoundedCornerShape(8.dp)
                )
                .padding(top = 2.dp)
                .clip(RoundedCornerShape(8.dp)),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 74.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Spacer(modifier = Modifier.width(8.dp))
                AsyncImage(
                    model = aggregatorData.logo,
                    contentDescription = "aggregator image",
                    modifier = Modifier
                        .size(48.dp)
                        .clip(RoundedCornerShape(8.dp)),
                    contentScale = ContentScale.Crop
                )
                Spacer(modifier = Modifier.width(8.dp))
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {

                    Row(
                        modifier = Modifier
                            .fillMaxWidth(),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        BrandText(
                            modifier = Modifier
                                .heightIn(min = 16.dp)
                                .weight(1f),
                            text = aggregatorData.name,
                            color = COLOR_BLACK,
                            fontSize = 18,
                            fontWeight = FontWeight.Bold,
                        )
                        // As in the interactive row, this price is empty text without a status,
                        // and no struck-through old price precedes it here.
                        BrandText(
                            modifier = Modifier.padding(end = 14.dp),
                            text = if (aggregatorData.orderStatusName.isBlank()
                                    .not()
                            ) stringResource(R.string.order_price, aggregatorData.price) else "",
                            color = COLOR_BLACK,
                            fontSize = 16,
                        )
                    }
                    Spacer(modifier = Modifier.height(8.dp))
                    BrandText(
                        text = if (aggregatorData.orderStatusName.isBlank()) stringResource(
                            id = R.string.aggregator_time,
                            aggregatorData.arrivalTime
                        ) else aggregatorData.orderStatusName,
                        modifier = Modifier.heightIn(min = 16.dp),
                        color = if (aggregatorData.orderStatusName.isBlank()
                                .not()
                        ) BACKGROUND_CIRCLE_ADD_ORDER_HISTORY else COLOR_GRAY_3,
                        fontSize = 14
                    )
                }
                // The cancel box here is only drawn; with no click modifier, nothing is posted and
                // no state changes.
                if (aggregatorData.orderStatusId != "0") {
                    Box(
                        modifier = Modifier
                            .size(40.dp)
                            .background(
                                COLOR_RED,
                                RoundedCornerShape(8.dp),
                            )
                            .clip(RoundedCornerShape(8.dp)),
                        contentAlignment = Alignment.Center
                    ) {
                        Image(
                            imageVector = Icons.Filled.Clear,
                            "cancel order",
                            modifier = Modifier.size(32.dp),
                            colorFilter = ColorFilter.tint(Color.White)
                        )
                    }
                } else {
                    // Same visibility rule as the interactive row: the price is hidden only for
                    // this exact literal and shown for blank or other statuses.
                    if (aggregatorData.orderStatusName != "Отправляем запрос...") {
                        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                            if (aggregatorData.oldPrice != aggregatorData.price) {
                                // The old price uses COLOR_ORDER_OLD_PRICE at 14 sp here, where
                                // the interactive row uses a literal color value at 12 sp.
                                BrandText(
                                    text = stringResource(R.string.order_price, aggregatorData.oldPrice),
                                    color = COLOR_ORDER_OLD_PRICE,
                                    fontSize = 14,
                                    style = TextStyle(textDecoration = TextDecoration.LineThrough)
                                )
                                Spacer(modifier = Modifier.width(4.dp))
                            }
                            BrandText(
                                text = stringResource(R.string.order_price, aggregatorData.price),
                                color = COLOR_BLACK,
                                fontSize = 16,
                            )
                        }
                    }
                }
                Spacer(modifier = Modifier.width(8.dp))
            }
        }
    }
}

/**
 * Each preview builds a fresh AggregatorsModel and a remembered empty cancel id, so taps in an
 * interactive preview reach that model and that state directly.
 */
@Preview(name = "Pixel 5")
@Composable
fun CustomAggregatorScreenComponentsPreview() {
    CustomAggregatorScreenComponents(
        AggregatorData.DEBUG,
        AggregatorsModel(rememberApiUtils()),
        remember { mutableStateOf("") })
}

@Preview(name = "Pixel 5")
@Composable
fun CustomAggregatorScreenComponentsDoscountPreview() {
    // Only the two price fields are overridden, so every place that compares them sees a
    // difference and draws the old price struck through.
    CustomAggregatorScreenComponents(
        AggregatorData.DEBUG.copy(_oldPrice = "96", _price = "80"),
        AggregatorsModel(rememberApiUtils()),
        remember { mutableStateOf("") })
}

@Preview(name = "Pixel 5")
@Composable
fun CustomAggregatorScreenComponentsLoadingPreview() {
    // Setting the status to the literal above gives the gradient card, the status text and the
    // progress bar, and hides the right-hand price whenever the debug status id is "0".
    CustomAggregatorScreenComponents(
        AggregatorData.DEBUG.copy(_orderStatusName = "Отправляем запрос..."),
        AggregatorsModel(rememberApiUtils()),
        remember { mutableStateOf("") })
}

@Preview(name = "Pixel 5")
@Composable
fun CustomAggregatorScreenComponentsLoadingCancelPreview() {
    // A status id of "1" puts the cancel button in place of the right-hand price, and the
    // non-blank status adds the gradient card, the status text and the progress bar.
    CustomAggregatorScreenComponents(
        AggregatorData.DEBUG.copy(_orderStatusId = "1", _orderStatusName = "Идет поиск автомобиля..."),
        AggregatorsModel(rememberApiUtils()),
        remember { mutableStateOf("") })
}
