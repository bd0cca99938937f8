/*
 * Shows a support dialog whose rows switch the shared bottom-sheet state to a questions screen or
 * a message form, plus a call row that appears only when a support phone is known. The phone is
 * read from stored settings first; if it is blank, a one-time effect fetches it, saves it to
 * settings and sets the state that reveals the call row. DrawSupportItem draws each row as a
 * full-width tappable line with a title and an arrow.
 */
package ru.gardador.design.screens.menu.support

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.flow.onEach
import ru.gardador.api.handleCatchAndCollect
import ru.gardador.design.R
import ru.gardador.design.components.BaseDialog
import ru.gardador.design.components.BrandText
import ru.gardador.design.enums.BottomSheetEnums
import ru.gardador.design.extensions.rememberApiUtils
import ru.gardador.design.extensions.rememberSettingUtils
import ru.gardador.design.prefs.Constants
import ru.gardador.design.prefs.SyncProtoRes
import ru.gardador.design.theme.AndroidTheme
import ru.gardador.design.utils.AppMetrics

@Composable
@Preview(showBackground = true)
fun SupportScreenPreview() {
  AndroidTheme {
    SupportScreen()
  }
}

@Composable
fun SupportScreen() {
  val settingUtils = rememberSettingUtils()
  val supportPhone = settingUtils.readSetting().supportPhone
  val apiUtils = rememberApiUtils()
  // With no keys, remember keeps the first value across recompositions, so after that only the
  // fetch callback changes this flag.
  var showCallSupport by remember { mutableStateOf(supportPhone.isNotBlank()) }
  val context = LocalContext.current
  // Load the support phone from the server only when none is stored yet
  LaunchedEffect(Unit) {
    if (supportPhone.isBlank()) {
      apiUtils.getSupportPhone().onEach {
        // A missing result or phone becomes an empty string, which is still saved to settings and
        // keeps the call row hidden.
        val phone = it.result?.phone.orEmpty()
        settingUtils.applySettings { this.supportPhone = phone }
        showCallSupport = phone.isNotBlank()
      }.handleCatchAndCollect()
    }
  }
  BaseDialog(title = "", startPadding = 0.dp, endPadding = 0.dp) {
    item(content = supportTitle)
    item {
      Column {
        DrawSupportItem(stringResource(R.string.support_questions)) {
          AppMetrics.Support.onClickQuestions()
          // postValue sets the shared sheet state, which can be posted from any thread, so the
          // sheet change may land after the click returns.
          SyncProtoRes.CURRENT_SHEET_STATE.postValue(BottomSheetEnums.SupportQuestions)
        }
        DrawSupportItem(stringResource(R.string.support_write_message)) {
          AppMetrics.Support.onClickWriteToSupport()
          SyncProtoRes.CURRENT_SHEET_STATE.postValue(BottomSheetEnums.SupportWriteMessage)
        }
        if (showCallSupport) {
          DrawSupportItem(stringResource(R.string.support_call)) {
            // The number is read from settings again at click time, so a phone saved by the fetch
            // is used; ACTION_DIAL only opens the dialer with the number filled in and places no
            // call.
            context.startActivity(
              Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + settingUtils.readSetting().supportPhone))
            )
          }
        }
      }
    }
  }
}

@Composable
fun DrawSupportItem(title: String, onClick: () -> Unit) {
  Row(
    modifier = Modifier.Companion
      .fillMaxWidth()
      .clickable { onClick() }
      .heightIn(56.dp)
      .padding(
        start = Constants.DEFAULT_DIALOG_START_PADDING,
        end = Constants.DEFAULT_DIALOG_START_PADDING
      ),
    horizontalArrangement = Arrangement.Start,
    verticalAlignment = Alignment.Companion.CenterVertically
  ) {
    // weight(1f) gives the title all width the arrow does not use, which pushes the arrow to the
    // end of the row.
    BrandText(title, modifier = Modifier.weight(1f))
    Image(
      painter = painterResource(R.drawable.arrow),
      contentDescription = "goto",
      modifier = Modifier.size(14.dp)
    )
  }
}
