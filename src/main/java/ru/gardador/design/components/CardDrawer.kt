package ru.gardador.design.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.res.imageResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import ru.gardador.api.data.api.CardData
import ru.gardador.design.R
import ru.gardador.design.prefs.Constants
import ru.gardador.design.theme.COLOR_GRAY_3
import ru.gardador.design.theme.COLOR_GRAY_6

/**
 * Элемент карты в списке способов оплаты.
 * Нажатие — onClick, долгое нажатие — onLongClick.
 * Раскладка: иконка + подпись + отметка, если карта выбрана.
 */
@Composable
fun CardDrawer(cardData: CardData, selectedPaymentMethod: String, onLongClick: () -> Unit, onClick: () -> Unit) {

    // Column stacks the clickable row above a full-width divider, so the divider sits outside the
    // click and long-press area.
    Column {
        // combinedClickable is placed before padding in the modifier chain, so the 12dp end
        // padding still belongs to the tappable strip; heightIn keeps the whole row at least 56dp
        // tall.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 56.dp)
                .combinedClickable(
                    onLongClick = { onLongClick() },
                    onClick = { onClick() }
                )
                .padding(end = 12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // Inner row indents its content on both sides by the shared dialog padding constant
            // and centres icon, label and check mark vertically.
            Row(modifier = Modifier.fillMaxWidth()
                .padding(horizontal = Constants.DEFAULT_DIALOG_START_PADDING),
                verticalAlignment = Alignment.CenterVertically) {
                // weight(1f) makes the icon and label share only the width left after the check
                // mark is measured, so a long label is squeezed rather than pushing the mark off
                // the row.
                Row(
                    modifier = Modifier
                        .heightIn(min = 56.dp)
                        .weight(1f),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Image(
                        painter = painterResource(cardData.cardIcon),
                        contentDescription = "card icon",
                        modifier = Modifier.size(32.dp).padding(4.dp))

                    // The nested weight(1f) gives the label all width beyond the 32dp icon inside
                    // this sub-row.
                    BrandText(
                        cardData.printStr(),
                        modifier = Modifier
                            .weight(1f)
                            .padding(start = 8.dp),
                        color = COLOR_GRAY_3,
                        16)
                }
                // Selection is a plain string equality of the selected id with this card's id; the
                // mark fades in or out over 300 ms and takes no width once fully hidden.
                AnimatedVisibility(visible = selectedPaymentMethod == cardData.id,
                    enter = fadeIn(animationSpec = tween(300)),
                    exit =  fadeOut(animationSpec = tween(300)),) {
                    Image(bitmap = ImageBitmap.imageResource(R.drawable.ic_check_in_circle_ripple_49_24), modifier = Modifier.size(24.dp), contentDescription = "ic checked")
                }
            }
        }

        Divider(color = COLOR_GRAY_6)
    }
}

@Composable
fun CardDrawerPreview() {
    // "1" is passed as the selected id, so the check mark appears only if the CASH id equals "1".
    CardDrawer(CardData.CASH, "1", {}, {})
}
