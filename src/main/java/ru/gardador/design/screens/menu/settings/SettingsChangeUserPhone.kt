/*
 * Shows a dialog for changing the user's phone number and runs the change in two server steps. On
 * entry the stored phone is read from the settings into the field. The submit button and the
 * keyboard actions of both fields all call processPhone with the same shared state holders.
 * processPhone validates the input, then either asks the server to send a code or checks the code
 * the user typed, depending on the showConfirmCode flag. On a confirmed change it saves the number
 * and switches the bottom sheet back to the profile menu.
 */
package ru.gardador.design.screens.menu.settings

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.flow.onEach
import ru.gardador.api.data.CoroutineHost
import ru.gardador.api.handleCatchAndCollect
import ru.gardador.api.interfaces.ToastHost
import ru.gardador.api.utils.modules.ApiUtils
import ru.gardador.api.utils.modules.SettingUtils
import ru.gardador.design.R
import ru.gardador.design.components.BaseDialog
import ru.gardador.design.components.BrandButton
import ru.gardador.design.components.BrandText
import ru.gardador.design.components.OutlinedBrandPhoneField
import ru.gardador.design.components.fields.BrandOutlineField
import ru.gardador.design.enums.BottomSheetEnums
import ru.gardador.design.extensions.rememberApiUtils
import ru.gardador.design.extensions.rememberCoroutineHost
import ru.gardador.design.extensions.rememberSettingUtils
import ru.gardador.design.extensions.rememberToastHost
import ru.gardador.design.parseToSettingProfile
import ru.gardador.design.prefs.SyncProtoRes
import ru.gardador.design.unparsePhone
import ru.gardador.design.utils.AppMetrics

@Composable
fun SettingsChangeUserPhone() {
    val settingUtils = rememberSettingUtils()
    // The phone is held as a TextFieldValue rather than a String so the cursor position can be set
    // together with the text.
    val phoneNumber = remember { mutableStateOf(TextFieldValue("")) }
    // This flag both reveals the code field and decides which request processPhone sends.
    val showConfirmCode = remember { mutableStateOf(false) }
    val confirmCode = remember { mutableStateOf("") }
    val backHandler = rememberCoroutineHost()
    val currentFocus = remember { FocusRequester() }
    val toast = rememberToastHost()

    val api = rememberApiUtils()
    val appSettingsUtils = rememberSettingUtils()


    // The Unit key makes this run once when the dialog enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        val phone = with(settingUtils.readSetting()) {
            userPhone.parseToSettingProfile()
        }
        // The selection at phone.length puts the cursor after the last character, so a
        // 10-character number gets its cursor at offset 10.
        phoneNumber.value = TextFieldValue(phone, selection = TextRange(phone.length))
    }
    // All three submit paths pass the same state holders to processPhone, so the button and the
    // keyboard actions behave identically.
    BaseDialog(title = stringResource(R.string.change_phone_title), button = {
        BrandButton(
            stringResource(R.string.submit), modifier = Modifier.fillMaxWidth(0.9f),
            onClick = {
                processPhone(backHandler, api, toast, phoneNumber, appSettingsUtils, showConfirmCode, confirmCode)
            }
        )
    }, modifier = Modifier.fillMaxHeight(0.6f), horizontalPadding = 0.dp) {
        item {
            Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
                BrandText(
                    stringResource(R.string.phone_number), Modifier.fillMaxWidth().padding(top = 0.dp),
                    fontColor = Color.Gray, fontSize = 12
                )

                OutlinedBrandPhoneField(
                    Modifier.fillMaxWidth().focusRequester(currentFocus),
                    onKeyboardAction = {
                        processPhone(backHandler, api, toast, phoneNumber, appSettingsUtils, showConfirmCode, confirmCode)
                    }, value = phoneNumber.value
                ) {
                    phoneNumber.value = it
                }
                // The code field appears only after changePhone has reported success and set
                // showConfirmCode.
                AnimatedVisibility(showConfirmCode.value) {
                    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                        BrandText(
                            stringResource(R.string.code_from_sms), Modifier.fillMaxWidth().padding(top = 24.dp),
                            fontColor = Color.Gray, fontSize = 12
                        )
                        BrandOutlineField(
                            Modifier.fillMaxWidth(),
                            onKeyboardAction = {
                                processPhone(backHandler, api, toast, phoneNumber, appSettingsUtils, showConfirmCode, confirmCode)
                            }, value = confirmCode.value
                        ) {
                            confirmCode.value = it
                        }
                    }
                }
            }
        }
    }
}

// The first submit requests an SMS code for the new number, the next one confirms it with that code.
private fun processPhone(
    backHandler: CoroutineHost,
    api: ApiUtils,
    toast: ToastHost,
    phoneNumber: MutableState<TextFieldValue>,
    appSettingsUtils: SettingUtils,
    showConfirmCode: MutableState<Boolean>,
    confirmCode: MutableState<String>
) {
    // The delegate is read where appSettings is used, so the comparison below sees the settings as
    // they are when the coroutine runs.
    val appSettings by appSettingsUtils
    // The checks and requests run in a coroutine on backHandler, so the click handler returns at
    // once.
    backHandler.launch {
        // Only the field text passed through unparsePhone is measured: a result of 9 or 11
        // characters fails and shows the enter-number toast.
        val isPhoneValid = phoneNumber.value.text.unparsePhone().toString().length == 10
        when {
            isPhoneValid.not() -> toast.show(R.string.enter_phone_number)
            // Submitting the number that is already stored sends no request and just returns to
            // the profile menu.
            phoneNumber.value.text.unparsePhone().toString() == appSettings.userPhone -> {
                SyncProtoRes.CURRENT_SHEET_STATE.postValue(BottomSheetEnums.SettingMenuProfile)
            }

            else -> if (showConfirmCode.value) {
                // The confirm branch sends the current field number together with the typed code,
                // so the number is read again at this point.
                api.checkConfirmChangeNumber(phoneNumber.value.text.unparsePhone().toString(), confirmCode.value)
                    .onEach {
                        if (it.isSuccess) {
                            AppMetrics.Settings.Profile.onPhoneChange()
                            // Kept in the settings, as the name and the e-mail are: the profile and the menu read it there.
                            appSettingsUtils.applySettings { userPhone = phoneNumber.value.text.unparsePhone().toString() }
                            // The sheet is switched only after the new number has been written to
                            // the settings.
                            SyncProtoRes.CURRENT_SHEET_STATE.postValue(BottomSheetEnums.SettingMenuProfile)
                        } else {
                            toast.show(it.getErrorMessage())
                        }
                    }.handleCatchAndCollect()
            } else api.changePhone(phoneNumber.value.text.unparsePhone().toString()).onEach {
                when {
                    it.isSuccess -> {
                        // Nothing in this file sets the flag back to false, so for the rest of the
                        // dialog every later valid submit takes the confirm branch.
                        showConfirmCode.value = true
                    }

                    else -> toast.show(it.getErrorMessage())
                }
            }.handleCatchAndCollect()
        }
    }
}

@Preview
@Composable
fun SettingsChangeUserPhonePreview() {
    // The preview renders the full dialog, including its remember helpers and the settings read at
    // start.
    SettingsChangeUserPhone()
}
