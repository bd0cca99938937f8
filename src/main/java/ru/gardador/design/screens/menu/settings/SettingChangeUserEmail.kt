/*
 * Shows a dialog where the user edits their account email and submits it. The text lives in one
 * TextFieldValue state, which starts empty and is filled once from ApiVariables.userInfo after
 * first composition. Both the submit button and the keyboard action call checkAndPostEmail. That
 * function checks the text with RegexUtils. If the text passes, it sends the change through the
 * BaseActivity and posts a new bottom sheet state. If it fails, it shows an error toast and the
 * dialog stays open.
 */
package ru.gardador.design.screens.menu.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp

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
import ru.gardador.design.utils.AppMetrics

@Composable
fun SettingChangeUserEmail(baseActivity: BaseActivity) {
    // TextFieldValue is used instead of a String so the cursor position can be set together with
    // the text.
    var userEmail: TextFieldValue by remember { mutableStateOf(TextFieldValue("")) }
    val focusRequester = remember { FocusRequester() }

    // Prefill with the current email, cursor placed at the end
    LaunchedEffect(Unit) {
        userEmail = ApiVariables.userInfo.email.let {
            TextFieldValue(it, TextRange(it.length))
        }
    }
    val host = rememberToastHost()

    fun checkAndPostEmail() {
        // The raw text is checked without trimming, so leading or trailing spaces reach checkEmail
        // unchanged.
        if (RegexUtils.getInstance().checkEmail(userEmail.text)) {
            AppMetrics.Settings.Profile.onEmailChange()
            baseActivity.changeEmail(userEmail.text)
            // postValue delivers the switch back to the profile sheet asynchronously, after
            // changeEmail has been called.
            SyncProtoRes.CURRENT_SHEET_STATE.postValue(BottomSheetEnums.SettingMenuProfile)
        } else {
            // Nothing is sent on failure, and the entered text stays in the field for correction.
            host.show(R.string.enter_email_error)
        }
    }

    // The content is capped at 60% of the available height, and zero horizontal padding lets the
    // field span the full width.
    BaseDialog(
        contentModifier = Modifier.fillMaxHeight(0.6f),
        title = stringResource(id = R.string.change_email_title),
        actions = {
            BrandButton(
                text = stringResource(id = R.string.submit),
                modifier = Modifier.fillMaxWidth(0.9f),
                customAction = {
                    checkAndPostEmail()
                }
            )
        },
        horizontalPadding = 0.dp,
        content = {
            item {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    BrandText(
                        text = stringResource(id = R.string.email),
                        modifier = Modifier.fillMaxWidth().padding(top = 0.dp),
                        color = Color.Gray,
                        fontSize = 12
                    )
                    // onValueChange stores the whole value, including the selection, so the cursor
                    // follows the user's edits.
                    BrandOutlineField(
                        modifier = Modifier.fillMaxWidth().focusRequester(focusRequester),
                        keyboardType = KeyboardType.Email,
                        value = userEmail,
                        onValueChange = {
                            userEmail = it
                        },
                        onKeyboardAction = {
                            checkAndPostEmail()
                        }
                    )
                }
            }
        }
    )
}
