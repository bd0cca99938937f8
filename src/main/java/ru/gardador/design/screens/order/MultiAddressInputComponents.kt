/*
 * Draws one row of a multi-destination address list in Compose: a marker column, the address text,
 * and, on removable rows, a delete button and a drag handle, with an indented divider below. The
 * marker depends on position: the last row, when it is not the only one, shows a rectangle image;
 * every other row shows a numbered circle followed by two dots. Deleting a row removes it from the
 * caller's SnapshotStateList, which recomposes the list, and also from the shared
 * Variables.instance.addressesToList, matched by uid.
 */
package ru.gardador.design.screens.order

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import ru.gardador.api.data.api.address.GlobalAddressData
import ru.gardador.design.R
import ru.gardador.design.components.BrandText
import ru.gardador.design.prefs.Variables
import ru.gardador.design.theme.COLOR_GRAY
import ru.gardador.design.theme.COLOR_GRAY_8
import ru.gardador.design.theme.COLOR_LIGHT_GRAY
import ru.gardador.design.theme.COLOR_RED

@Preview
@Composable
fun DrawAddressMultiPreview() {
    // The list stays empty, so tapping delete in the preview changes nothing visible. With five
    // rows and lastIndex 4, only the fifth row gets the rectangle marker.
    val addresses = remember { mutableStateListOf<GlobalAddressData>() }
    LazyColumn { items(5) { index: Int -> DrawAddressMulti(GlobalAddressData.DEBUG, index, 4, addresses) } }
}

@Composable
fun DrawAddressMulti(
    addressTo: GlobalAddressData, index: Int, lastIndex: Int, addresses: SnapshotStateList<GlobalAddressData>,
) {
    Column(Modifier.fillMaxWidth()) {
        Row(Modifier.fillMaxWidth().heightIn(min = 56.dp), verticalAlignment = Alignment.Top) {
            Spacer(modifier = Modifier.width(13.dp))
            // The offset moves the markers 18dp down when drawn without changing the space the
            // column takes in the layout.
            Column(Modifier.heightIn(min = 56.dp).offset(y = 18.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                // Example: with lastIndex 4, index 4 shows the rectangle. With lastIndex 0, index
                // 0 still shows a circle labelled "1", because the index >= 1 check fails.
                if (index == lastIndex && index >= 1) {
                    // The -18dp offset cancels the column's +18dp offset, so the rectangle is not
                    // shifted down.
                    Box(Modifier.weight(1f).offset(y = (-18).dp), contentAlignment = Alignment.Center) {
                        Image(
                            painter = painterResource(R.drawable.blue_rectangle),
                            contentDescription = "last address",
                            modifier = Modifier.size(16.dp)
                        )
                    }
                } else {
                    // Three equally weighted boxes split the column height: the numbered circle, a
                    // small light dot, then a larger gray dot.
                    Box(Modifier.weight(1f), contentAlignment = Alignment.Center) {
                        Box(Modifier.clip(CircleShape), contentAlignment = Alignment.TopStart) {
                            Box(
                                Modifier.border(1.dp, COLOR_GRAY, CircleShape).size(16.dp),
                                contentAlignment = Alignment.Center
                            ) {
                                // Numbers start at 1, so index 0 shows "1".
                                BrandText(
                                    (index + 1).toString(), color = COLOR_GRAY_8, fontSize = 10
                                )
                            }
                        }
                    }
                    Box(Modifier.weight(1f), contentAlignment = Alignment.Center) {
                        Box(
                            Modifier.size(6.dp).background(COLOR_LIGHT_GRAY, CircleShape).clip(CircleShape),
                            contentAlignment = Alignment.TopStart
                        ) {}
                    }
                    Box(Modifier.weight(1f), contentAlignment = Alignment.Center) {
                        Box(
                            Modifier.size(8.dp).background(COLOR_GRAY, CircleShape).clip(CircleShape),
                            contentAlignment = Alignment.TopStart
                        ) {}
                    }
                }
            }
            Spacer(modifier = Modifier.width(10.dp))
            Column(Modifier.weight(1f).heightIn(min = 56.dp), verticalArrangement = Arrangement.Center) {
                // A null name counts as blank. A named entry shows the name at 16 and the address
                // at 14 below it; otherwise the address alone is shown at 16.
                val name = addressTo.name ?: ""
                if (name.isNotBlank()) {
                    BrandText(name, fontSize = 16)
                    BrandText(addressTo.address, fontSize = 14)
                } else {
                    BrandText(addressTo.address, fontSize = 16)
                }
            }
            // The first row never gets controls. The last row gets them only when
            // CAN_REMOVE_LAST_MULTI_ADDRESS is true. With lastIndex 4 and the flag false, only
            // rows 1 to 3 show them.
            if (index >= 1 && (Variables.instance.CAN_REMOVE_LAST_MULTI_ADDRESS || index != lastIndex)) {
                Row(Modifier.heightIn(min = 56.dp), verticalAlignment = Alignment.CenterVertically) {
                    // firstOrNull removes only the first shared entry with a matching uid. When
                    // none matches, the shared list is left as it is, but the displayed entry is
                    // still removed.
                    Image(painterResource(R.drawable.clear), "remove address", Modifier.size(16.dp).clip(CircleShape).combinedClickable(onClick = {
                        // Drop the matching stored destination as well as the displayed entry
                        val full = Variables.instance.addressesToList.firstOrNull { it.uid == addressTo.uid }
                        if (full != null) Variables.instance.addressesToList.remove(full)
                        addresses.remove(addressTo)
                    }), colorFilter = ColorFilter.tint(COLOR_RED))
                    Spacer(modifier = Modifier.width(8.dp))
                    // This is only an image; no drag gesture is attached to it here.
                    Image(painterResource(R.drawable.drag_handle), "drag state", Modifier.size(24.dp))
                }
            }
        }
        // The 42dp start inset makes the divider begin under the text column, past the 13dp spacer
        // and 16dp marker.
        Divider(modifier = Modifier.padding(start = (32 + 10).dp))
    }
}
