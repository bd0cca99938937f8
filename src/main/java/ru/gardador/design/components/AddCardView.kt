/*
 * Renders a full-width clickable row showing a circled plus icon and the localized add-new-card
 * label. A tap runs the caller's callback, stores the payment URL from ApiUtils in the Variables
 * singleton, switches the shared sheet state to WebView, and posts the given sheet to BACK_STACK.
 */
package ru.gardador.design.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import ru.gardador.api.utils.modules.ApiUtils
import ru.gardador.design.R
import ru.gardador.design.enums.BottomSheetEnums
import ru.gardador.design.extensions.rememberApiUtils
import ru.gardador.design.prefs.Constants
import ru.gardador.design.prefs.SyncProtoRes
import ru.gardador.design.prefs.Variables

@Composable
fun AddCardView(
    enums: BottomSheetEnums = BottomSheetEnums.OrderSelectPaymentMethod,
    onClick: () -> Unit = {},
) {
    val utils: ApiUtils = rememberApiUtils()
    Box(
        modifier = Modifier.fillMaxWidth()
            .clickable {
                // The caller's callback runs first, before any shared state is changed.
                onClick()
                Variables.getInstance().setUrlToOpen(utils.paymentUrl)
                SyncProtoRes.CURRENT_SHEET_STATE.postValue(BottomSheetEnums.WebView)
                // Pushes the caller's sheet, OrderSelectPaymentMethod by default, so the back
                // stack records which sheet opened the web view.
                SyncProtoRes.BACK_STACK.postValue(enums)
            },
        contentAlignment = Alignment.TopStart
    ) {
        // heightIn(48.dp) sets only a minimum, so the row grows if the label wraps or the font
        // scale is large.
        Row(
            Modifier.fillMaxWidth().heightIn(48.dp)
                .padding(horizontal = Constants.DEFAULT_DIALOG_START_PADDING),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The border is drawn before clip, so only the icon content is clipped to the 24dp
            // circle.
            Box(
                Modifier
                    .size(24.dp)
                    .border(1.dp, Color.Black, CircleShape)
                    .clip(CircleShape), contentAlignment = Alignment.Center
            ) {
                Image(
                    imageVector = Icons.Filled.Add, contentDescription = "add card"
                )
            }
            BrandText(
                text = stringResource(R.string.add_new_card),
                modifier = Modifier.padding(start = 12.dp)
            )
        }
    }
}
