/*
 * Dialog for editing the user's name, keeping the field content in a remembered TextFieldValue
 * state that is filled once from ApiVariables.userInfo.name. The submit button and the keyboard
 * action both call checkNameAndPost, which validates the text with RegexUtils. On success it
 * switches the bottom sheet to the profile settings menu and hands the name to
 * baseActivity.changeName. On failure it shows an error toast and the dialog stays open.
 */
package ru.gardador.design.screens.menu.settings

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
import androidx.compose.ui.unit.dp
import ru.gardador.api.interfaces.ToastHost
import ru.gardador.api.prefs.ApiVariables
import ru.gardador.api.utils.RegexUtils
import ru.gardador.design.R
import ru.gardador.design.base.BaseActivity
import ru.gardador.design.components.BaseDialog
import ru.gardador.design.components.BrandButton
import ru.gardador.design.components.BrandText
import ru.gardador.design.components.fields.BrandOutlineField
import ru.gardador.design.enums.BottomSheetEnums
import ru.gardador.design.extensions.rememberToastHost
import ru.gardador.design.prefs.SyncProtoRes

@Composable
fun SettingChangeUserName(baseActivity: BaseActivity) {
    // A TextFieldValue rather than a plain String, so the cursor position can be set along with
    // the text; it stays empty until the effect below runs.
    val name = remember { mutableStateOf(TextFieldValue("")) }
    val focusRequester = remember { FocusRequester() }

    // Prefill the field with the current name, cursor placed at the end
    LaunchedEffect(key1 = Unit) {
        // Keyed on Unit, so this runs once when the dialog enters composition and does not
        // overwrite the user's edits on recomposition; a 4-character name gets TextRange(4), a
        // collapsed selection after the last character.
        val userName = ApiVariables.userInfo.name
        name.value = TextFieldValue(userName, TextRange(userName.length))
    }

    val toast = rememberToastHost()

    // The 0.6f fraction caps the dialog at 60% of the available height.
    BaseDialog(
        modifier = Modifier.fillMaxHeight(0.6f),
        title = stringResource(R.string.change_name),
        horizontalPadding = 0.dp,
        positiveBtn = {
            BrandButton(
                text = stringResource(R.string.submit),
                modifier = Modifier
                    .fillMaxWidth(0.9f),
                onClick = { name.checkNameAndPost(baseActivity, toast) }
            )
        },
        body = {
            item {
                Column(
                    modifier = Modifier
                        .fillMaxWidth(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    BrandText(
                        text = stringResource(R.string.name),
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 0.dp),
                        color = Color.Gray,
                        textSize = 12

                    )

                    // Controlled field: it shows whatever the state holds, and each edit is
                    // written back through post, so typed text and cursor moves reach the state
                    // that submission reads.
                    BrandOutlineField(
                        modifier = Modifier
                            .fillMaxWidth()
                            .focusRequester(focusRequester),
                        onKeyboardAction = {
                            name.checkNameAndPost(baseActivity, toast)
                        },
                        value = name.read(),
                        onValueChange = { name.post(it) }
                    )
                }
            }
        }
    )
}

private fun MutableState<TextFieldValue>.read(): TextFieldValue = value

/**
 * Shared by the button and the keyboard action so both submit paths apply the same validation.
 */
private fun MutableState<TextFieldValue>.checkNameAndPost(
    baseActivity: BaseActivity,
    toast: ToastHost
) {
    val nameVal = read().text

    if (RegexUtils.instance.checkInputNN(nameVal)) {
        // The sheet state is switched to the profile menu before changeName is called, and only
        // when the text passes checkInputNN.
        SyncProtoRes.CURRENT_SHEET_STATE.postValue(BottomSheetEnums.SettingMenuProfile)
        // Reads the state a second time; with no write in between it yields the same text as
        // nameVal.
        baseActivity.changeName(read().text)
    } else
        toast.show(R.string.error_incorrect_name)
}

/**
 * Replaces the whole value, so both the text and the selection from the field are kept.
 */
private fun MutableState<TextFieldValue>.post(value: TextFieldValue) {
    this.value = value
}
