/*
 * Builds the profile part of the settings menu as a Compose screen inside a BaseDialog. Its header
 * holds a logout link and a delete-profile link, and its list holds name, e-mail and phone rows.
 * Two remembered flags decide whether each confirmation AlertDialog is shown: the header links
 * turn them on and the dialog buttons act on them. The name comes from the USER_NAME LiveData,
 * while e-mail and phone come from readSetting(). Tapping e-mail or phone posts a new value to
 * CURRENT_SHEET_STATE, and the settings read is keyed on that same LiveData, so any later change
 * of the sheet value reads the stored settings again.
 */
package ru.gardador.design.screens.menu

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import ru.gardador.api.prefs.ApiVariables
import ru.gardador.design.R
import ru.gardador.design.activities.ActivityMain
import ru.gardador.design.parseToSettingProfile
import ru.gardador.design.base.BaseActivity
import ru.gardador.design.components.BaseDialog
import ru.gardador.design.components.BrandText
import ru.gardador.design.config.AppInitializer
import ru.gardador.design.enums.BottomSheetEnums
import ru.gardador.design.extensions.rememberApiUtils
import ru.gardador.design.extensions.rememberCoroutineHost
import ru.gardador.design.extensions.rememberSettingUtils
import ru.gardador.design.extensions.rememberToastHost
import ru.gardador.design.prefs.Constants
import ru.gardador.design.prefs.SyncProtoRes
import ru.gardador.design.theme.AndroidTheme

@Composable
fun SettingsProfile(baseActivity: BaseActivity) {

    // apiUtils, toastHost and coroutineHost are passed only to the delete-account action;
    // settingUtils is used only for the settings read below.
    val apiUtils = rememberApiUtils()
    val toastHost = rememberToastHost()
    val settingUtils = rememberSettingUtils()
    // Read again as the sheet changes: the editors this screen opens save the e-mail there.
    val sheetState by SyncProtoRes.CURRENT_SHEET_STATE.observeAsState()
    // remember reruns readSetting only when the observed sheet value differs from the one in the
    // last composition. On the first composition the key is the LiveData's current value, which
    // may be null.
    val appSettings = remember(sheetState) { settingUtils.readSetting() }

    // These flags are kept with remember, not rememberSaveable, so they survive recomposition but
    // not recreation of the activity.
    val openExit = remember { mutableStateOf(false) }
    val openRemoveProfile = remember { mutableStateOf(false) }

    val coroutineHost = rememberCoroutineHost()

    // Until the LiveData delivers a value, the name row shows an empty string.
    val userName = ApiVariables.USER_NAME.observeAsState("")


    // The confirm button sends the account deletion and closes the dialog; the answer logs the
    // user out or shows its error. Dismissing or pressing the other button closes it at once.
    if (openRemoveProfile.value) {
        // AlertDialog opens in its own window, so it appears above the BaseDialog even though it
        // is composed first.
        AlertDialog(
            onDismissRequest = CloseRemoveProfileDialog(openRemoveProfile),
            confirmButton = {
                TextButton(
                    onClick = DeleteAccountClickAction(coroutineHost, apiUtils, baseActivity, toastHost, openRemoveProfile)
                ) {
                    Text("Да")
                }
            },
            dismissButton = {
                TextButton(
                    onClick = CloseRemoveProfileDialog(openRemoveProfile)
                ) {
                    Text("Нет")
                }
            },
            title = {
                Text(text = "Вы действительно хотите удалить профиль?")
            },
            text = {
                Text(text = "Все записи будут удалены и восстановить их будет нельзя.")
            }
        )
    }

    // Logging out closes the dialog, then leaves the profile (exitFromProfile clears the user data
    // and opens the login).
    if (openExit.value) {
        // Only the openExit flag controls this dialog; it does not depend on the delete-profile
        // dialog.
        AlertDialog(
            onDismissRequest = CloseExitProfileDialog(openExit),
            confirmButton = {
                TextButton(
                    onClick = ExitProfileConfirmAction(baseActivity, openExit)
                ) {
                    Text("Да")
                }
            },
            dismissButton = {
                TextButton(
                    onClick = CloseExitProfileDialog(openExit)
                ) {
                    Text("Нет")
                }
            },
            title = {
                Text(text = "Вы действительно хотите выйти?")
            },
            text = {
                Text(text = "В том числе будет закрыто приложение.")
            }
        )
    }

    // fillMaxHeight(0.6f) caps the dialog at 60% of the available height, for example 480dp out of
    // 800dp. The header slot is used instead of the empty title.
    BaseDialog(
        modifier = Modifier.fillMaxHeight(fraction = 0.6f),
        title = "",
        header = {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        start = Constants.DEFAULT_DIALOG_START_PADDING,
                        end = Constants.DEFAULT_DIALOG_START_PADDING
                    ),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Start
            ) {
                // Both boxes take weight 1f, so each gets half of the row width left after the
                // side paddings.
                Box(
                    modifier = Modifier.weight(1f),
                    contentAlignment = Alignment.TopStart
                ) {
                    // clickable sits on the text itself, so only the text's bounds open the logout
                    // dialog, not the whole half of the row.
                    BrandText(
                        modifier = Modifier.clickable(onClick = OpenExitProfileDialog(openExit)),
                        text = stringResource(R.string.exit_mes),
                        color = AppInitializer.brandColor,
                        style = TextStyle().copy(
                            textDecoration = TextDecoration.Underline
                        ),
                    )
                }
                Box(
                    modifier = Modifier.weight(1f),
                    contentAlignment = Alignment.CenterEnd
                ) {
                    // Padding comes before clickable here, so the bottom padding lies outside the
                    // tappable area.
                    BrandText(
                        modifier = Modifier
                            .padding(bottom = Constants.DEFAULT_DIALOG_START_PADDING)
                            .clickable(onClick = OpenRemoveProfileDialog(openRemoveProfile)),
                        text = stringResource(R.string.remove),
                        color = Color.Gray,
                        textAlign = TextAlign.End,
                    )
                }
            }
        },
        startPadding = 0.dp,
        endPadding = 0.dp
    ) {
        // own content of dialog
        item {
            // These spacers are list items, so the gaps at the top and bottom scroll together with
            // the rows.
            Spacer(modifier = Modifier.height(Constants.DEFAULT_DIALOG_START_PADDING))
        }

        // Name, e-mail and phone each open their own editor sheet.
        item {
            // The name row takes ChangeProfileNameAction as its handler directly, whereas the
            // other rows build their lambdas here.
            ChangeSettings(
                nameSetting = "Имя пользователя",
                setData = { BrandText(text = it, fontSize = 16) },
                getValue = userName.value,
                onClick = ChangeProfileNameAction
            )
        }

        item {
            // The same 1dp gray divider, padded on all sides, separates each pair of rows.
            HorizontalDivider(
                modifier = Modifier.padding(
                    horizontal = Constants.DEFAULT_DIALOG_START_PADDING,
                    vertical = Constants.DEFAULT_DIALOG_START_PADDING
                ),
                thickness = 1.dp,
                color = Color.Gray
            )
        }

        item {
            // postValue hands the new sheet value to the main thread later instead of during the
            // click. If several posts happen before it runs, only the last value is delivered.
            ChangeSettings(
                nameSetting = "E-mail",
                setData = { BrandText(text = it, fontSize = 16) },
                getValue = appSettings.userEmail,
                onClick = { SyncProtoRes.CURRENT_SHEET_STATE.postValue(BottomSheetEnums.SettingMenuProfileChangeEmail) }
            )
        }

        item {
            HorizontalDivider(
                modifier = Modifier.padding(
                    horizontal = Constants.DEFAULT_DIALOG_START_PADDING,
                    vertical = Constants.DEFAULT_DIALOG_START_PADDING
                ),
                thickness = 1.dp,
                color = Color.Gray
            )
        }

        item {
            // The raw stored phone is passed as the value and is formatted by
            // parseToSettingProfile only when shown.
            ChangeSettings(
                nameSetting = "Телефон",
                setData = { BrandText(text = it.parseToSettingProfile(), fontSize = 16) },
                getValue = appSettings.userPhone,
                onClick = { SyncProtoRes.CURRENT_SHEET_STATE.postValue(BottomSheetEnums.SettingMenuProfileChangePhone) }
            )
        }

        item {
            Spacer(modifier = Modifier.height(Constants.DEFAULT_DIALOG_START_PADDING))
        }


    } // end base dialog

}


/**
 * Wraps the screen in the app theme and passes a freshly constructed ActivityMain as the
 * BaseActivity.
 */
@Composable
fun SettingsProfilePreview() {
    AndroidTheme {
        SettingsProfile(ActivityMain())
    }
}

/** One profile row: the setting's name over its value; a tap opens its editor. */
@Composable
private fun <T> ChangeSettings(
    nameSetting: String,
    setData: @Composable (T) -> Unit,
    getValue: T,
    onClick: () -> Unit,
) {
    // Because clickable comes before padding, the click area and ripple cover the full width while
    // the text stays indented. This works because the dialog's own start and end padding is set to
    // zero.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = Constants.DEFAULT_DIALOG_START_PADDING)
    ) {
        // The gray 14-size label sits above the value, which the callers draw at size 16.
        BrandText(text = nameSetting, color = Color.Gray, fontSize = 14)
        // Being generic over T lets each caller decide how its value is displayed. For example,
        // the phone row formats its string while the other rows show it as it is.
        setData(getValue)
    }
}
