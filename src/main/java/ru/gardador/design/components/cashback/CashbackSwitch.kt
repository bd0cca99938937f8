/*
 * Wraps a Material 3 Switch in the cashback colors and can show a spinner inside its thumb while a
 * change is pending. The caller owns the state: isChecked is shown as given and a toggle only
 * calls onClick, so the switch flips only when the caller passes a new isChecked.
 */
package ru.gardador.design.components.cashback

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import ru.gardador.design.theme.BACKGROUND_CIRCLE_ADD_ORDER_HISTORY

@Composable
fun CashbackSwitch(
    isChecked: Boolean, isLoading: Boolean = false, onClick: () -> Unit
) {
    val switchColorState = SwitchDefaults.colors(
        checkedThumbColor = Color.White,
        checkedTrackColor = BACKGROUND_CIRCLE_ADD_ORDER_HISTORY,
        checkedBorderColor = Color.Transparent,
        uncheckedThumbColor = Color.White,
        uncheckedTrackColor = Color(0xFFEBEBEB),
        uncheckedBorderColor = Color.Transparent,
    )
    Switch(
        checked = isChecked,
        onCheckedChange = { onClick() },
        colors = switchColorState,
        thumbContent = {
            if (isLoading) {
                CircularProgressIndicator(
                    modifier = Modifier.padding(2.dp),
                    color = BACKGROUND_CIRCLE_ADD_ORDER_HISTORY,
                    strokeWidth = 2.dp,

                    )
            }
        })
}
