/*
 * Renders a dialog that summarizes one order: the driver and car, the pickup address, the numbered
 * destination stops, then the payment and the price. OrderMiniData chooses the order and hands
 * BaseDialog a list-building block. That block emits a header item, one row per destination
 * through itemsIndexed, and a footer item. The header and the destination rows start with the same
 * blank indent and use the same address font, so all addresses share one left edge.
 */
package ru.gardador.design.screens.order

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import ru.gardador.api.data.api.order.AddressTo
import ru.gardador.api.data.api.order.OrderFullInfo
import ru.gardador.design.components.BaseDialog
import ru.gardador.design.components.BrandText
import ru.gardador.design.prefs.Variables
import ru.gardador.design.theme.COLOR_BLACK
import ru.gardador.design.theme.COLOR_GRAY
import ru.gardador.design.theme.COLOR_LIGHT_GRAY
import ru.gardador.design.R
import androidx.compose.foundation.layout.fillMaxWidth

/**
 * Font size for every address line, both the pickup in the header and each destination row.
 */
const val FONT_ADDRESS_SIZE = 16
/**
 * Width of the empty leading text that indents address rows; the header and the stop rows both
 * begin with it.
 */
val defaultTextWidth: Dp = 50.dp

@Composable
fun OrderMiniData()
{
    // This is true under tooling such as previews, where the sample order replaces the shared one.
    val inPreview = LocalInspectionMode.current
    // The holder is local and never written, so the dialog keeps showing the order it read on
    // first composition even if the shared current order changes later.
    val state = remember { mutableStateOf(if (inPreview)
        OrderFullInfo.DEBUG else
        Variables.instance.currentOrderData) }
    // The content lambda is remembered with the state holder as key, so the same block is reused
    // across recompositions and reads state.value only when it runs.
    BaseDialog(title = stringResource(R.string.order_info_title), spacing = 8.dp, content = remember(state)
    { {
        item { OrderMiniDataHeader(state.value) }
        val addressTo = state.value.addressTo
        // itemsIndexed passes each stop's position so the row can number itself and detect the
        // last stop.
        itemsIndexed(addressTo)
        {
            index, item -> OrderMiniDataAddress(index, item, state.value)
        }
        item { OrderMiniDataFooter(state.value) }
    } }
    )
}

/**
 * A labelled value: a small regular-weight title above a single black subtitle line that is cut
 * with an ellipsis when too long.
 */
@Composable
fun OrderMiniDataItem(
    modifier: Modifier = Modifier,
    itemTitleFontSize: Int = 12,
    itemSubtitleFontSize: Int = 16,
    title: String,
    subtitle: String
)
{
    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart
    ) {
        Column(Modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start)
        {
            BrandText(title, fontSize = itemTitleFontSize, fontWeight = FontWeight.W400)
            BrandText(subtitle, color = COLOR_BLACK,
                fontSize = itemSubtitleFontSize, fontWeight = FontWeight.W500, overflow = TextOverflow.Ellipsis,
                maxLines = 1)
        }
    }
}

@Composable
fun OrderMiniDataAddress(
    index: Int,
    item: AddressTo,
    fullInfo: OrderFullInfo,
    textWidth : Dp = defaultTextWidth
)
{
    Row(modifier = Modifier.padding(top = 10.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
        // The empty text only reserves width; 50.dp plus 8.dp padding, the 14.dp marker and the
        // address's 8.dp padding put the address at 80.dp, matching the header's pickup line.
        BrandText("", modifier = Modifier.width(textWidth), color = Color.Gray)
        Column(Modifier.padding(start = 8.dp, top = 2.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally)
        {
            // The last stop gets a marker image, the others a numbered circle followed by dots
            if (index == fullInfo.addressTo.lastIndex)
            {
                Image(
                    painter = painterResource(id = R.drawable.blue_rectangle),
                    contentDescription = "address to",
                    modifier = Modifier.size(14.dp)
                )
            } else
            {
                Box(
                    modifier = Modifier
                        .size(14.dp)
                        .border(0.5.dp, Color.Gray, CircleShape)
                        .clip(CircleShape),
                    contentAlignment = Alignment.Center
                ) {
                    // The number is offset by two, so the first destination (index 0) reads 2 and
                    // the next reads 3, following the pickup shown above them.
                    BrandText(
                        (index + 2).toString(),
                        color = Color.Gray,
                        fontSize = 10
                    )
                }
                // The small light dot and the larger gray dot under the circle form a connector
                // toward the next stop.
                Spacer(modifier = Modifier.height(6.dp))
                Box(
                    modifier = Modifier
                        .size(4.dp)
                        .background(COLOR_LIGHT_GRAY, CircleShape)
                        .clip(CircleShape)
                )
                Spacer(modifier = Modifier.height(6.dp))
                Box(
                    modifier = Modifier
                        .size(6.dp)
                        .background(COLOR_GRAY, CircleShape)
                        .clip(CircleShape)
                )
            }
        }
        Column(Modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start)
        {
            BrandText(item.address,
                modifier = Modifier.padding(start = 8.dp),
                color = COLOR_BLACK, fontSize = FONT_ADDRESS_SIZE)
        }
    }
}

/**
 * Shows the dialog over a full-screen black backdrop at 70% opacity; in inspection mode the dialog
 * uses the debug order.
 */
@Preview
@Composable
fun OrderMiniDataPreview()
{
    Box (modifier = Modifier
        .fillMaxSize()
        .background(Color.Black.copy(alpha = 0.7f)),
        contentAlignment = Alignment.TopStart)
    {
        OrderMiniData()
    }
}

/** Top of the order summary: the driver with the car, then the pickup. */
@Composable
private fun OrderMiniDataHeader(order: OrderFullInfo) {
    Column {
        // Blank parts are dropped before joining, so name "A", an empty car name and number "B1"
        // give "A, B1" with no stray comma.
        OrderMiniDataItem(
            title = stringResource(R.string.driver),
            subtitle = listOf(order.driver.name, order.driver.autoName, order.driver.autoNumber)
                .filter { it.isNotBlank() }.joinToString(", ")
        )
        Row(modifier = Modifier.padding(top = 10.dp), verticalAlignment = Alignment.Top) {
            BrandText("", modifier = Modifier.width(defaultTextWidth), color = Color.Gray)
            // The 30.dp start padding after the 50.dp indent puts the pickup address at 80.dp,
            // level with the destination addresses.
            BrandText(order.addressFrom.address, modifier = Modifier.padding(start = 30.dp), color = COLOR_BLACK, fontSize = FONT_ADDRESS_SIZE)
        }
    }
}

/** Bottom of the order summary: the payment and the price. */
@Composable
private fun OrderMiniDataFooter(order: OrderFullInfo) {
    // Both items have weight 1f, so the payment and the price each take half the row width.
    Row(modifier = Modifier.fillMaxWidth().padding(top = 16.dp)) {
        OrderMiniDataItem(Modifier.weight(1f), title = stringResource(R.string.payment_str), subtitle = order.calculation)
        // The price is formatted into the order_price string resource, not shown raw.
        OrderMiniDataItem(Modifier.weight(1f), title = "Стоимость", subtitle = stringResource(R.string.order_price, order.price))
    }
}
