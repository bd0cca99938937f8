/*
 * Builds a settings dialog whose only entry leads to profile settings. SettingsScreen fills a
 * BaseDialog limited to 60% of the available height with items framed by spacers. Each
 * SettingsBlock shows a title and subtitle from string resources and passes taps to a lambda from
 * its caller. Choosing the profile entry records a metric, then posts SettingMenuProfile to the
 * shared CURRENT_SHEET_STATE holder.
 */
package ru.gardador.design.screens.menu

import androidx.annotation.StringRes
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import ru.gardador.design.R
import ru.gardador.design.components.BaseDialog
import ru.gardador.design.components.BrandText
import ru.gardador.design.enums.BottomSheetEnums
import ru.gardador.design.prefs.Constants
import ru.gardador.design.prefs.SyncProtoRes
import ru.gardador.design.utils.AppMetrics

@Composable
fun SettingsScreen() {
    // The dialog's side paddings are zero so that each block's clickable Column can span the full
    // width; the blocks add the text inset back themselves.
    BaseDialog(
        modifier = Modifier.fillMaxHeight(0.6f),
        title = "",
        startPadding = 0.dp,
        endPadding = 0.dp,
    ) {
        item { Spacer(modifier = Modifier.size(16.dp)) }
        item {
            SettingsBlock(title = R.string.profile_title, subtitle = R.string.profile_subtitle) {
                AppMetrics.Settings.onClickProfile()
                SyncProtoRes.CURRENT_SHEET_STATE.postValue(BottomSheetEnums.SettingMenuProfile)
            }
        }
        item { Spacer(modifier = Modifier.size(16.dp)) }
    }
}

@Composable
fun SettingsBlock(@StringRes title: Int, @StringRes subtitle: Int, onClick: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onClick() },
    ) {
        // Both texts use DEFAULT_DIALOG_START_PADDING on the start and end sides, so the inset is
        // symmetric. The title's 16dp top padding and the subtitle's 16dp bottom padding sit
        // inside the clickable area, which makes the tap target taller than the text.
        BrandText(
            text = stringResource(title),
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = Constants.DEFAULT_DIALOG_START_PADDING, end = Constants.DEFAULT_DIALOG_START_PADDING)
                .padding(top = 16.dp),
            color = Color.Gray,
            fontSize = 14,
        )
        BrandText(
            text = stringResource(subtitle),
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = Constants.DEFAULT_DIALOG_START_PADDING, top = 4.dp, end = Constants.DEFAULT_DIALOG_START_PADDING, bottom = 16.dp),
            color = Color.Black,
            fontSize = 16,
            fontWeight = FontWeight.Bold,
        )
    }
}
