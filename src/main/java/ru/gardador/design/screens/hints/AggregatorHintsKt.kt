/*
 * Draws a hint overlay for the aggregator screen, one step at a time, chosen by the hintStatus
 * value passed in. Each step dims the whole screen and may redraw aggregator lists from
 * SyncProtoRes LiveData on top of the dim layer. It then shows a white card near the bottom with
 * partly highlighted text and a button. The function never changes its own step: the button only
 * posts the next value to SyncProtoRes.AGGREGATOR_HINT_STATE, in the order First, Second, Third,
 * None, so the overlay advances only when the new value comes back in as hintStatus. Three preview
 * functions at the end render the visible steps.
 */
package ru.gardador.design.screens.hints

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import ru.gardador.design.clickWithoutAnimation
import ru.gardador.design.components.BrandButton
import ru.gardador.design.components.BrandText
import ru.gardador.design.config.AppInitializer
import ru.gardador.design.enums.AggregatorHintEnum
import ru.gardador.design.extensions.rememberSettingUtils
import ru.gardador.design.prefs.SyncProtoRes
import ru.gardador.design.screens.aggregators.EmptyAggregatorComponent

@Composable
fun AggregatorHints(
    hintStatus: AggregatorHintEnum,
) {
    // Obtained before the early return, so this remember-style call runs on every composition,
    // including ones that draw nothing.
    val settingUtils = rememberSettingUtils()

    // Nothing is shown once the hints are finished
    if (hintStatus == AggregatorHintEnum.None) {
        // Returning here means neither LiveData below is observed while the hints are finished, so
        // their updates do not recompose this function.
        return
    } else {

        // observeAsState gives null until the LiveData holds a value, which is why every use below
        // goes through ?.let. Reading through `by` makes each new posted value recompose this
        // function.
        val aggregatorDatas1 by SyncProtoRes.AGGREGATOR_1_DATAS.observeAsState()
        val aggregatorDatas2 by SyncProtoRes.AGGREGATOR_2_DATAS.observeAsState()

        // The outer full-screen box holds the dim layer, and every step draws inside it.
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            // A 70% black layer covers the screen. It has an empty click handler, so a tap on the
            // dim area does nothing here. Its children are placed from the top-start corner.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.7f))
                    .clickWithoutAnimation {},
                contentAlignment = Alignment.TopStart
            ) {
                // Picks the content for the current step. Each visible step ends with a button
                // that posts the following step.
                when (hintStatus) {
                    AggregatorHintEnum.None -> {
                        settingUtils.applySettings { showHintDialogAggregatorInfo = false }
                    }
                    // Step one shows the first aggregator list above the dim layer, so it stays
                    // readable, and a card explaining how to pick an aggregator.
                    AggregatorHintEnum.First -> {
                        aggregatorDatas1?.let {
                            // The list is drawn only when the observed data is non-null and
                            // it.sizeNoZero() is true. Otherwise only the card appears for this
                            // step.
                            if (it.sizeNoZero()) {
                                EmptyAggregatorComponent(data = it)
                            }
                        }
                        // This full-size box is padded 56dp at the bottom and aligns its child
                        // bottom-centre, so the card's lower edge sits 56dp above the screen's
                        // bottom edge.
                        Box(
                            modifier = Modifier
                                .fillMaxSize()
                                .padding(bottom = 56.dp),
                            contentAlignment = Alignment.BottomCenter
                        ) {
                            // The card takes 90% of the available width, e.g. 360dp on a
                            // 400dp-wide screen. The Float overload of RoundedCornerShape takes
                            // its corner size in pixels, not dp, so the rounding looks smaller on
                            // denser screens.
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth(0.9f)
                                    .background(Color.White, RoundedCornerShape(30f)),
                                contentAlignment = Alignment.TopStart
                            ) {
                                Column(
                                    modifier = Modifier.padding(16.dp),
                                    verticalArrangement = Arrangement.Top,
                                    horizontalAlignment = Alignment.Start
                                ) {
                                    // Only the span inside withStyle gets the brand colour. The
                                    // text before and after it keeps BrandText's own styling.
                                    BrandText(
                                        text = buildAnnotatedString {
                                            append("Чтобы разместить заказ в нужном агрегаторе - ")
                                            withStyle(
                                                style = SpanStyle(
                                                    color = AppInitializer.brandColor,
                                                )
                                            ) {
                                                append("нажмите")
                                            }

                                            append(" на соответствующий агрегатор")
                                        },
                                        fontSize = 14
                                    )

                                    Spacer(modifier = Modifier.height(16.dp))
                                    // postValue hands the value to the main thread later. The step
                                    // therefore changes on a later composition, not during this
                                    // click.
                                    BrandButton(
                                        text = "Понятно",
                                        modifier = Modifier.fillMaxWidth(),
                                        height = 50.dp,
                                        fontSize = 14,
                                        onClick = {
                                            SyncProtoRes.AGGREGATOR_HINT_STATE.postValue(
                                                AggregatorHintEnum.Second
                                            )
                                        }
                                    )
                                }
                            }

                        }
                    }
                    // Step two shows both aggregator lists, each under the same null and
                    // sizeNoZero() check as in step one. Both are children of the top-start dim
                    // box, drawn first list then second.
                    AggregatorHintEnum.Second -> {
                        aggregatorDatas1?.let {
                            if (it.sizeNoZero()) {
                                EmptyAggregatorComponent(data = it)
                            }
                        }
                        aggregatorDatas2?.let {
                            if (it.sizeNoZero()) {
                                EmptyAggregatorComponent(data = it)
                            }
                        }
                        // Uses the same 56dp bottom offset as step one, so the card stays in place
                        // between the first two steps.
                        Box(
                            modifier = Modifier
                                .fillMaxSize()
                                .padding(bottom = 56.dp),
                            contentAlignment = Alignment.BottomCenter
                        ) {
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth(0.9f)
                                    .background(Color.White, RoundedCornerShape(30f)),
                                contentAlignment = Alignment.TopStart
                            ) {
                                Column(
                                    modifier = Modifier.padding(16.dp),
                                    verticalArrangement = Arrangement.Top,
                                    horizontalAlignment = Alignment.Start
                                ) {
                                    // The highlighted word marks that a request can go to several
                                    // aggregators at once.
                                    BrandText(
                                        text = buildAnnotatedString {
                                            append("Вы можете отправить запрос сразу в ")
                                            withStyle(
                                                style = SpanStyle(
                                                    color = AppInitializer.brandColor,
                                                )
                                            ) {
                                                append("несколько")
                                            }

                                            append(" подходящих агрегаторов, чтобы получить автомобиль быстрее")
                                        },
                                        fontSize = 14
                                    )

                                    Spacer(modifier = Modifier.height(16.dp))
                                    // Moves the overlay from step two to step three.
                                    BrandButton(
                                        text = "Понятно",
                                        modifier = Modifier.fillMaxWidth(),
                                        height = 50.dp,
                                        fontSize = 14,
                                        onClick = {
                                            SyncProtoRes.AGGREGATOR_HINT_STATE.postValue(
                                                AggregatorHintEnum.Third
                                            )
                                        }
                                    )
                                }
                            }
                        }
                    }
                    // Step three draws no aggregator list, only the card. The card sits 32dp from
                    // the bottom instead of 56dp.
                    AggregatorHintEnum.Third -> {
                        Box(
                            modifier = Modifier
                                .fillMaxSize()
                                .padding(bottom = 32.dp),
                            contentAlignment = Alignment.BottomCenter
                        ) {
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth(0.9f)
                                    .background(Color.White, RoundedCornerShape(30f)),
                                contentAlignment = Alignment.TopStart
                            ) {
                                Column(
                                    modifier = Modifier.padding(16.dp),
                                    verticalArrangement = Arrangement.Top,
                                    horizontalAlignment = Alignment.Start
                                ) {
                                    // This text has two brand-coloured spans. Plain text sits
                                    // between them, and no text follows the second span.
                                    BrandText(
                                        text = buildAnnotatedString {
                                            append("Если вы отправили заявку в ")

                                            withStyle(
                                                style = SpanStyle(
                                                    color = AppInitializer.brandColor,
                                                )
                                            ) {
                                                append("несколько агрегаторов")
                                            }

                                            append(" - средства за заказ снимаются в том агрегаторе, который вам первым назначил водителя. В остальных агрегаторах ")

                                            withStyle(
                                                style = SpanStyle(
                                                    color = AppInitializer.brandColor,
                                                )
                                            ) {
                                                append("заявки отменяются автоматически.")
                                            }
                                        },
                                        fontSize = 14
                                    )

                                    Spacer(modifier = Modifier.height(16.dp))
                                    // Posting None ends the sequence: once that value comes back
                                    // as hintStatus, the early return at the top leaves nothing on
                                    // screen.
                                    BrandButton(
                                        text = "Понятно",
                                        modifier = Modifier.fillMaxWidth(),
                                        height = 50.dp,
                                        fontSize = 14,
                                        onClick = {
                                            SyncProtoRes.AGGREGATOR_HINT_STATE.postValue(
                                                AggregatorHintEnum.None
                                            )
                                        }
                                    )
                                }
                            }

                        }
                    }
                }

            }
        }
    }
}

/**
 * Each preview passes a step directly, with no LiveData step state. Aggregator lists appear in a
 * preview only if the SyncProtoRes data LiveData already hold values.
 */
@Preview
@Composable
fun AggregatorHintsFirstPreview() {
    // First step: one optional list and the card at 56dp from the bottom.
    AggregatorHints(AggregatorHintEnum.First)
}

@Preview
@Composable
fun AggregatorHintsSecondPreview() {
    // Second step: both optional lists and the card at the same offset.
    AggregatorHints(AggregatorHintEnum.Second)
}

@Preview
@Composable
fun AggregatorHintsThirdPreview() {
    // Third step: no list and the card at 32dp from the bottom.
    AggregatorHints(AggregatorHintEnum.Third)
}
