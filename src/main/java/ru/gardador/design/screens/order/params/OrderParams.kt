/*
 * Shows an order-parameters dialog whose one row displays the selected order time and, when
 * tapped, switches the bottom sheet to the planned-order state. OrderParams watches the level-3
 * dialog LiveData. Whenever its canShowDialog flag becomes false, an effect formats
 * SELECTED_TIME_WHEN into timeText, and the row reads that as its subtitle. OrderParamItem is the
 * reusable row layout, and the previews render it inside AndroidTheme.
 */
package ru.gardador.design.screens.order.params

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import java.text.SimpleDateFormat
import java.util.Locale
import ru.gardador.api.utils.ExceptionCatcher
import ru.gardador.design.R
import ru.gardador.design.components.BaseDialog
import ru.gardador.design.components.BrandText
import ru.gardador.design.config.AppInitializer
import ru.gardador.design.data.DialogLevelInfo
import ru.gardador.design.enums.BottomSheetEnums
import ru.gardador.design.prefs.SyncProtoRes
import ru.gardador.design.prefs.Variables
import ru.gardador.design.theme.AndroidTheme
import ru.gardador.design.utils.getMonthName

@Composable
fun OrderParams() {
    val orderParamsDialogFlag = remember { mutableStateOf(false) }
    val ctx = LocalContext.current
    // Until the LiveData emits, a default DialogLevelInfo stands in, so the effect first runs with
    // that default's flag.
    val dialogLevel3 = SyncProtoRes.DIALOG_LEVEL_3.observeAsState(
        initial = DialogLevelInfo()
    )
    val timeText = remember { mutableStateOf("") }

    // The text is rebuilt only when canShowDialog changes. While the flag is true, the early
    // return leaves the previous text as it is.
    LaunchedEffect(dialogLevel3.value.canShowDialog) {
        if (dialogLevel3.value.canShowDialog) return@LaunchedEffect
        // The text is cleared first, so a null time or a failure below leaves the subtitle empty,
        // which hides it in OrderParamItem.
        timeText.value = ""
        try {
            Variables.getInstance().SELECTED_TIME_WHEN?.let { hasParams ->
                val fullDatePattern = SimpleDateFormat(
                    "yyyy г., HH.mm",
                    Locale.getDefault()
                )
                val dayPattern = SimpleDateFormat("dd", Locale.getDefault())
                val monthPattern = SimpleDateFormat("MM", Locale.getDefault())
                val result1 = fullDatePattern.format(hasParams) ?: ""
                // The dd pattern puts the day of month into year. Day 05 and time 14.30 therefore
                // give "05 <month name> <yyyy> г., 14.30".
                val year = dayPattern.format(hasParams) ?: ""
                var month = monthPattern.format(hasParams) ?: ""
                if (result1.isNotBlank() && year.isNotBlank() && month.isNotBlank()) {
                    // Month names are indexed from zero
                    val monthNumber = (month.toIntOrNull() ?: 0) - 1
                    month = ctx.getString(getMonthName(monthNumber))
                    if (month.isNotBlank()) {
                        timeText.value = "$year $month $result1"
                    }
                }
            }
        } catch (e: Exception) {
            // An exception from formatting or from the resource lookup is only printed, and
            // timeText stays empty from the reset.
            ExceptionCatcher.print(e)
        }
    }

    BaseDialog(
        title = AppInitializer.info.orderConfigText,
        content = remember(orderParamsDialogFlag, timeText) {{
            item {
                // Tapping posts OrderCreatePlanned to the sheet-state LiveData, and postValue
                // delivers it on the main thread later rather than at once.
                OrderParamItem(
                    image = R.drawable.place_location_new,
                    title = "Time",
                    subtitle = timeText.value
                ) { SyncProtoRes.CURRENT_SHEET_STATE.postValue(BottomSheetEnums.OrderCreatePlanned) }
            }
            item { Spacer(modifier = Modifier.height(16.dp)) }
        }}
    )
}

@Composable
fun OrderParamItem(
    @DrawableRes image: Int,
    title: String,
    subtitle: String = "",
    onClick: () -> Unit
) {
    Row (
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 56.dp)
            .clickable(
                onClick = onClick
            ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ){
        Image(
            painter = painterResource(image),
            contentDescription = "param image",
            modifier = Modifier.size(24.dp)
        )

        // weight(1f) gives the text column the remaining width, so the arrow stays at the end.
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(start = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            BrandText(title)
            // A blank subtitle, as in the item preview, renders only the title.
            if(subtitle.isNotBlank()) {
                BrandText(
                    text = subtitle,
                    color = Color.Gray,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
        }

        Image(
            painter = painterResource(R.drawable.arrow),
            contentDescription = "arrow open",
            modifier = Modifier.size(24.dp)
        )
    }
}

@Preview
@Composable
fun OrderParamItemPreview() {
    AndroidTheme {
        OrderParamItem(
            image = R.drawable.place_location_new,
            title = "title"
        ) {}
    }
}

@Preview
@Composable
fun OrderParamsPreview() {
    AndroidTheme {
        OrderParams()
    }
}
