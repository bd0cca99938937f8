package ru.gardador.design.screens.menu

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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
import ru.gardador.design.base.BaseActivity
import ru.gardador.design.components.BaseDialog
import ru.gardador.design.components.BrandText
import ru.gardador.design.config.AppInitializer
import ru.gardador.design.extensions.rememberApiUtils
import ru.gardador.design.extensions.rememberCoroutineHost
import ru.gardador.design.extensions.rememberSettingUtils
import ru.gardador.design.extensions.rememberToastHost
import ru.gardador.design.prefs.Constants
import ru.gardador.design.theme.AndroidTheme

@Composable
fun SettingsProfile(baseActivity: BaseActivity) {

    val apiUtils = rememberApiUtils()
    val toastHost = rememberToastHost()
    val appSettings by rememberSettingUtils()

    // Both flags are remembered so an open confirmation survives recomposition; each one alone
    // decides whether its AlertDialog is composed.
    val openExit = remember { mutableStateOf(false) }
    val openRemoveProfile = remember { mutableStateOf(false) }

    val coroutineHost = rememberCoroutineHost()

    // Starts as an empty string, so the name field shows nothing until USER_NAME emits; the field
    // reads userName.value, so what it shows follows this LiveData.
    val userName = ApiVariables.USER_NAME.observeAsState("")


    // The confirm button hands closing to the trailing lambda passed to removeUserData, so the
    // dialog stays open until removeUserData invokes that callback. Dismissing or pressing the
    // other button closes it at once.
    if (openRemoveProfile.value) {
        AlertDialog(
            onDismissRequest = { openRemoveProfile.value = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        apiUtils.removeUserData(
                            coroutineHost,
                            baseActivity,
                            toastHost
                        ) { openRemoveProfile.value = false }
                    }
                ) {
                    Text("Да")
                }
            },
            dismissButton = {
                TextButton(
                    onClick = { openRemoveProfile.value = false }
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

    // Logging out stores an empty string in IS_VALID_PROFILE before calling restartApp, so the
    // cleared value is already saved when the app starts again; the dialog flag is reset last.
    if (openExit.value) {
        AlertDialog(
            onDismissRequest = { openExit.value = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        ApiVariables.IS_VALID_PROFILE
                            .save(baseActivity, "")
                        baseActivity.restartApp()
                        openExit.value = false
                    }
                ) {
                    Text("Да")
                }
            },
            dismissButton = {
                TextButton(
                    onClick = { openExit.value = false }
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

    // The dialog fills 60% of the height and has zero side padding, so each row sets its own
    // inset; the header pads both sides by DEFAULT_DIALOG_START_PADDING.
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
                // Both boxes take weight 1f, so each gets half the row: exit sits at the start,
                // remove is aligned to the end.
                Box(
                    modifier = Modifier.weight(1f),
                    contentAlignment = Alignment.TopStart
                ) {
                    // Tapping the exit label toggles the flag rather than setting it, so a second
                    // tap while the dialog is open would close it.
                    BrandText(
                        modifier = Modifier.clickable { openExit.value = !openExit.value },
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
                    // Unlike the exit label, this tap always sets the flag to true, so repeated
                    // taps keep the removal dialog open.
                    BrandText(
                        modifier = Modifier
                            .padding(bottom = Constants.DEFAULT_DIALOG_START_PADDING)
                            .clickable { openRemoveProfile.value = true },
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
            Spacer(modifier = Modifier.height(Constants.DEFAULT_DIALOG_TEXT_SPACE))
        }

        // The context is read here in composable scope because onNameChange is a plain lambda and
        // cannot read LocalContext itself.
        item {
            val context = LocalContext.current
            ChangeSettings(
                nameSetting = "Имя пользователя",
                setData = {
                    GreetingField(
                        name = it,
                        onNameChange = {
                            ApiVariables.USER_NAME.save(context, it)
                        },
                        label = AnnotatedString("Имя")
                    )
                },
                getValue = userName.value
            )
        }

        item {
            HorizontalDivider(
                modifier = Modifier.padding(
                    horizontal = Constants.DEFAULT_DIALOG_TEXT_SPACE,
                    vertical = Constants.DEFAULT_DIALOG_TEXT_SPACE
                ),
                thickness = 1.dp,
                color = Color.Gray
            )
        }

        // A null defaultSounds counts as sounds on. A change saves a copy of the current
        // appSettings with only defaultSounds replaced.
        item {
            val settingUtils = rememberSettingUtils()
            ChangeSettings(
                nameSetting = "Включить звуки приложения",
                setData = {
                    ru.gardador.design.components.Switch(
                        checked = it.defaultSounds ?: true,
                        valueChanged = { sec ->
                            settingUtils.saveSettings(appSettings?.copy(defaultSounds = sec))
                        })
                },
                getValue = appSettings
            )
        }


        item {
            HorizontalDivider(
                modifier = Modifier.padding(
                    horizontal = Constants.DEFAULT_DIALOG_TEXT_SPACE,
                    vertical = Constants.DEFAULT_DIALOG_TEXT_SPACE
                ),
                thickness = 1.dp,
                color = Color.Gray
            )
        }

        item {
            var theme by remember { mutableStateOf(false) }
            ChangeSettings(
                nameSetting = "Переключиться между тёмной и светлой темой",
                setData = {
                    ru.gardador.design.components.Switch(
                        checked = it,
                        valueChanged = { s ->
                            theme = s
                        })
                },
                getValue = theme
            )
        }

        item {
            Spacer(modifier = Modifier.height(Constants.DEFAULT_DIALOG_TEXT_SPACE))
        }


    } // end base dialog

}


@Composable
fun SettingsProfilePreview() {
    AndroidTheme {
        SettingsProfile(BaseActivity())
    }
}
