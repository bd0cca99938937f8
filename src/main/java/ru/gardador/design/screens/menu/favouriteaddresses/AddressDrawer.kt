/*
 * Draws one tappable row for a favourite address, with an icon picked from its name, the name and
 * address stacked in the middle, and an arrow at the end. Tapping the row stores the address in
 * the shared Variables instance and then posts a new sheet state on SyncProtoRes, so opening the
 * info sheet depends on both values being set in that order.
 */
package ru.gardador.design.screens.menu.favouriteaddresses

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import ru.gardador.api.data.api.address.FavouriteAddress
import ru.gardador.design.R
import ru.gardador.design.components.BrandText
import ru.gardador.design.enums.BottomSheetEnums
import ru.gardador.design.prefs.Constants
import ru.gardador.design.prefs.SyncProtoRes
import ru.gardador.design.prefs.Variables
import ru.gardador.design.theme.COLOR_BLACK
import ru.gardador.design.theme.COLOR_GRAY

/**
 * The whole row is the click target, and its height is held to at least 56 dp so that short text
 * still gives a full-height row.
 */
@Composable
fun AddressDrawer(item: FavouriteAddress) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 0.dp, vertical = 4.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable {
                    // The selection is set before the sheet state is posted, so whatever reacts to
                    // the new state can already read the tapped address.
                    Variables.instance.selectedFavouriteAddress = item
                    SyncProtoRes.CURRENT_SHEET_STATE.postValue(BottomSheetEnums.SettingFavouriteAddressesInfo)
                }
                .heightIn(min = 56.dp)
                .padding(
                    start = Constants.DEFAULT_DIALOG_START_PADDING,
                    end = Constants.DEFAULT_DIALOG_START_PADDING
                ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(
                painter = painterResource(
                    id = if (item.name?.lowercase() == "дом") R.drawable.icon_home else R.drawable.work
                ),
                contentDescription = "work",
                modifier = Modifier.size(24.dp)
            )
            Spacer(modifier = Modifier.width(8.dp))
            // Inside the Row this takes 75% of the width left after the icon and spacer, leaving
            // room for the arrow.
            Column(
                modifier = Modifier
                    .padding(start = 8.dp)
                    .fillMaxWidth(0.75f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                BrandText(
                    text = item.name ?: "",
                    color = COLOR_BLACK,
                    textSize = 16,
                    fontWeight = FontWeight.Medium
                )

                // Long addresses are cut to two lines with an ellipsis, which keeps the row height
                // bounded.
                BrandText(
                    text = item.address,
                    color = COLOR_GRAY,
                    textSize = 14,
                    fontWeight = FontWeight.Light,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
            }


            // The weighted spacer takes whatever width is left, which pushes the arrow to the end
            // edge of the row.
            Spacer(modifier = Modifier.weight(1f))

            Image(
                painter = painterResource(id = R.drawable.arrow),
                contentDescription = "arrow open info",
                modifier = Modifier.size(14.dp)
            )
        }
    }
}

@Preview
@Composable
fun AddressDrawerPreview() {
    AddressDrawer(FavouriteAddress.DEBUG)
}
