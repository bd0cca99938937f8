/*
 * Shows the expanded details of one finished order from an OrderFullInfo, with no state of its
 * own: each value is read from the item on every composition. OrderFullHistoryDrawer converts the
 * item with toOrderHistory, hands it to DrawItemOrderHistory, and passes three extra label/value
 * lines (distance, travel time, paid waiting time) as the trailing content lambda. Below that, a
 * receipt button appears only while a receipt exists; tapping it starts ActivityWebView with the
 * receipt URL in the "URL_TO_OPEN" extra. Next come the payment method row and then, depending on
 * hasDriver(), either a driver card or just the tariff name. Two previews feed it debug data, one
 * of them without a driver.
 */
package ru.gardador.design.screens.orderhistory

import android.content.Intent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import ru.gardador.api.data.api.CardData
import ru.gardador.api.data.api.order.OrderFullInfo
import ru.gardador.design.R
import ru.gardador.design.activities.ActivityWebView
import ru.gardador.design.components.BrandText
import ru.gardador.design.theme.COLOR_BLACK
import ru.gardador.design.theme.COLOR_GRAY_3
import ru.gardador.design.theme.COLOR_LIGHT_GRAY

/**
 * The opt-in is needed for combinedClickable on the receipt row, which is marked with
 * ExperimentalFoundationApi.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun OrderFullHistoryDrawer(item: OrderFullInfo){
    // The context is read here, in composable scope, because LocalContext.current cannot be read
    // inside the onClick lambda; the click handler later uses it both to build the Intent and to
    // start the activity.
    val context = LocalContext.current
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // The item is mapped to the shorter history model for the shared summary
                    // composable, and the lambda after the call becomes that composable's extra
                    // content, so the three lines below appear wherever DrawItemOrderHistory
                    // places its content.
                    DrawItemOrderHistory(item.toOrderHistory())
                    {
                        // Each of the three lines is one annotated string: a black label at weight
                        // 500, a plain space, then the value in light gray (0xFFA6A6A6), all at
                        // font size 16 with an 8dp top gap.
                        BrandText(
                            text = buildAnnotatedString {
                            withStyle(
                                style = SpanStyle(
                                    color = COLOR_BLACK,
                                    fontWeight = FontWeight(500),
                                )
                            ) {
                                append(stringResource(id = R.string.distance_km))
                            }
                            append(" ")
                            withStyle(
                                style = SpanStyle(
                                        color = Color(0xFFA6A6A6),
                                    )
                            ) {
                                // item.km is passed as the format argument of
                                // R.string.order_distance, so the unit and number layout come from
                                // that resource, not from this code.
                                append(stringResource(id = R.string.order_distance, item.km))
                            }
                        },
                            modifier = Modifier
                                .padding(top = 8.dp),
                            fontSize = 16
                        )
                        BrandText(
                            text = buildAnnotatedString {
                            withStyle(
                                style = SpanStyle(
                                    color = COLOR_BLACK,
                                    fontWeight = FontWeight(500),
                                )
                            ) {
                                append(stringResource(id = R.string.path_time_small))
                            }
                            append(" ")
                            withStyle(
                                style = SpanStyle(
                                        color = Color(0xFFA6A6A6),
                                    )
                            ) {
                                // Travel time and, below, paid waiting time both go through the
                                // same R.string.order_time format, so runtime and payTimeWait are
                                // shown with identical unit text and must be in the unit that
                                // string expects.
                                append(stringResource(id = R.string.order_time, item.runtime))
                            }
                        },
                            modifier = Modifier
                                .padding(top = 8.dp),
                            fontSize = 16
                        )
                        BrandText(
                            text = buildAnnotatedString {
                            withStyle(
                                style = SpanStyle(
                                    color = COLOR_BLACK,
                                    fontWeight = FontWeight(500),
                                )
                            ) {
                                append(stringResource(id = R.string.pay_wait_time))
                            }
                            append(" ")
                            withStyle(
                                style = SpanStyle(
                                        color = Color(0xFFA6A6A6),
                                    )
                            ) {
                                append(stringResource(id = R.string.order_time, item.payTimeWait))
                            }
                        },
                            modifier = Modifier
                                .padding(top = 8.dp),
                            fontSize = 16
                        )
                    }
                    // The receipt block is shown only when item.receipt is non-null. A change
                    // between null and non-null animates it in or out, and while it is hidden it
                    // takes no space, so the payment header moves up.
                    AnimatedVisibility(item.receipt != null) {
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(top = 16.dp, bottom = 16.dp),
                            contentAlignment = Alignment.TopStart
                        ) {
                            // The border is drawn before the clip, and the clip uses the same 16dp
                            // radius. Because combinedClickable comes after the clip, the press
                            // ripple stays inside the rounded outline; the row is at least 56dp
                            // tall.
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .heightIn(min = 56.dp)
                                    .border(
                                        1.dp, Color.Black,
                                        shape = RoundedCornerShape(16.dp)
                                    )
                                    .clip(RoundedCornerShape(16.dp))
                                    .combinedClickable(
                                        onClick = {
                                            val url = item.receipt?.url
                                            if (url != null) {
                                                // The URL is read again at click time through a safe
                                                // call, so a receipt whose url is null gives a
                                                // visible button that does nothing when tapped.
                                                val intent = Intent(
                                                    context,
                                                    ActivityWebView::class.java
                                                )
                                                // The URL travels only under this string key; the
                                                // receiving activity gets it only if it reads
                                                // exactly the same key.
                                                intent.putExtra(
                                                    "URL_TO_OPEN", url
                                                )
                                                context.startActivity(intent)
                                            }
                                        }
                                    ),
                                horizontalArrangement = Arrangement.Center,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Image(
                                    painter = painterResource(id = R.drawable.receipts),
                                    contentDescription = "receipts",
                                    modifier = Modifier.size(24.dp)
                                )
                                BrandText(
                                    text = stringResource(id = R.string.download_receipt),
                                    modifier = Modifier
                                        .padding(start = 16.dp)
                                )
                            }
                        }
                    }
                    // The payment header has an 8dp bottom gap, and the card row below it has no
                    // top padding of its own.
                    BrandText(
                        text = stringResource(id = R.string.payment_str),
                        modifier = Modifier
                            .padding(bottom = 8.dp),
                        fontWeight = FontWeight.Medium
                    )
                    // The background is painted with its rounded shape before clip and padding, so
                    // the gray pill fills the full width while its content sits 16dp in from each
                    // rounded end.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(min = 56.dp)
                            .background(
                                color = COLOR_LIGHT_GRAY,
                                shape = RoundedCornerShape(16.dp)
                            )
                            .clip(RoundedCornerShape(16.dp))
                            .padding(start = 16.dp, end = 16.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // CardData.getCardIcon turns item.calculationType into a drawable resource
                        // id, so the icon depends only on that type value, while the text beside
                        // it comes from item.calculation.
                        Image(
                            painter = painterResource(
                                id = CardData.getCardIcon(
                                    item.calculationType
                                )
                            ),
                            contentDescription = "payment system",
                            modifier = Modifier.size(32.dp)
                        )
                        BrandText(
                            text = item.calculation,
                            color = COLOR_BLACK,
                            modifier = Modifier
                                .padding(start = 16.dp)
                        )
                    }
                    // The driver's photo, name, car and plate are read only inside this branch;
                    // when hasDriver() is false, only the tariff line is shown and item.driver is
                    // not touched.
                    if (item.hasDriver()) {
                        BrandText(
                            text = stringResource(id = R.string.driver),
                            modifier = Modifier
                                .padding(top = 8.dp),
                            fontWeight = FontWeight.Medium
                        )
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .heightIn(min = 56.dp)
                                .padding(top = 16.dp),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Coil loads personalPhoto asynchronously into a fixed 56dp circle,
                            // and Crop fills the circle without distortion, so the row height does
                            // not change while the image loads.
                            AsyncImage(
                                model = item.driver.personalPhoto,
                                contentDescription = "driver image",
                                modifier = Modifier
                                    .size(56.dp)
                                    .clip(CircleShape),
                                contentScale = ContentScale.Crop
                            )
                            // This column and the next both use weight(1f), so after the 56dp
                            // photo and the paddings they split the remaining width equally. The
                            // left column holds the name and class; the right holds the car model
                            // and plate number.
                            Column(
                                modifier = Modifier
                                    .padding(start = 16.dp)
                                    .weight(1f),
                                verticalArrangement = Arrangement.Top,
                                horizontalAlignment = Alignment.Start
                            ) {
                                BrandText(
                                    text = item.driver.name,
                                    color = COLOR_BLACK,
                                    fontWeight = FontWeight.Bold
                                )
                                // The class name is inserted into the R.string.order_class format,
                                // so any prefix or wording around it comes from the resource.
                                BrandText(
                                    text = stringResource(
                                        id = R.string.order_class,
                                        item.classAutoName
                                    ),
                                    color = COLOR_GRAY_3,
                                    fontWeight = FontWeight.Bold
                                )
                            }
                            Column(
                                modifier = Modifier
                                    .padding(start = 16.dp)
                                    .weight(1f),
                                verticalArrangement = Arrangement.Top,
                                horizontalAlignment = Alignment.Start
                            ) {
                                BrandText(
                                    text = item.driver.autoName,
                                    color = COLOR_GRAY_3
                                )
                                BrandText(
                                    text = item.driver.autoNumber,
                                    color = COLOR_BLACK,
                                    fontWeight = FontWeight.Bold
                                )
                            }
                        }
                    } else {
                        // Without a driver, the bold tariff label is followed immediately by
                        // classAutoName with no separator added in code, so any space or colon
                        // between them has to be part of the tariff_str resource.
                        BrandText(
                            text = buildAnnotatedString {
                            withStyle(
                                style = SpanStyle(
                                    fontWeight = FontWeight.Bold
                                )
                            ) {
                                append(stringResource(id = R.string.tariff_str))
                            }
                            append(
                                item.classAutoName
                            )
                        },
                            modifier = Modifier
                                .padding(top = 8.dp)
                        )
                    }
                }
}

/**
 * Previews the branch without a driver, using data from OrderFullInfo.driverNull(), so the
 * tariff-only line can be checked in the IDE.
 */
@Composable
@Preview
fun OrderDriverNullPreview(){
    OrderFullHistoryDrawer(OrderFullInfo.driverNull())
}

/**
 * Previews the full layout with OrderFullInfo.DEBUG, which shows the driver card whenever that
 * sample's hasDriver() returns true.
 */
@Composable
@Preview
fun OrderPreview(){
    OrderFullHistoryDrawer(OrderFullInfo.DEBUG)
}
