/*
 * Shows the screen where the user enters a four-digit SMS code sent to the given phone number,
 * with the back, resend and continue actions passed in as callbacks. Typed digits go into a hidden
 * text field whose value, smsCode, is split into four one-character states that the code boxes
 * display and that the continue button joins back into a code. On entry, a one-time effect focuses
 * the hidden field and opens the keyboard. The same focus requester is handed to the code boxes.
 * Resend and continue first check the network and open the no-connection screen when there is no
 * connection.
 */
package ru.gardador.design.screens.start.login

import android.content.Intent
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.TextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import ru.gardador.api.utils.ExceptionCatcher
import ru.gardador.design.R
import ru.gardador.design.activities.ActivityNoConnection
import ru.gardador.design.base.BaseActivity
import ru.gardador.design.components.BrandButton
import ru.gardador.design.components.BrandText
import ru.gardador.design.extensions.rememberKeyboardController
import ru.gardador.design.extensions.rememberToastHost
import ru.gardador.design.theme.AndroidTheme
import ru.gardador.design.theme.COLOR_BLACK
import ru.gardador.design.theme.COLOR_GRAY
import ru.gardador.design.toMaskPhone
import ru.gardador.design.unparsePhone
import ru.gardador.design.utils.AppMetrics
import ru.gardador.design.utils.getNonScaledSp

/**
 * All input state lives in remembered Compose state, so it survives recomposition but is lost once
 * this composable leaves the composition.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun LoginEnterSmsCode(
    baseActivity: BaseActivity,
    phoneNumber: String,
    onClickBack: () -> Unit,
    onClickSendNewCode: () -> Unit,
    onClickContinue: (smsCode: String) -> Unit
) {
    // This is the single source for the typed code. It is also the hidden field's value, so input
    // that the change handler rejects never shows in the field.
    var smsCode by remember { mutableStateOf("") }
    // Each of these holds one character of smsCode or an empty string, and all four are rewritten
    // after every change to the hidden field. The code boxes and the continue button read them,
    // not smsCode.
    var code1 by remember { mutableStateOf("") }
    var code2 by remember { mutableStateOf("") }
    var code3 by remember { mutableStateOf("") }
    var code4 by remember { mutableStateOf("") }

    // Shared by the hidden field and the code boxes, so both refer to the same focus target.
    val focusRequester = remember { FocusRequester() }
    val softwareKeyboardController = LocalSoftwareKeyboardController.current
    val keyboardController = rememberKeyboardController()
    val toastHost = rememberToastHost()

    // Keyed on Unit, so this runs once when the screen enters composition. It waits 100 ms after
    // the focus request before asking the keyboard to show, and any exception from these calls is
    // only logged.
    LaunchedEffect(Unit) {
        try {
            focusRequester.requestFocus()
            delay(100)
            softwareKeyboardController?.show()
        } catch (x: Exception) {
            ExceptionCatcher.print(x)
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
            .systemBarsPadding(),
        contentAlignment = Alignment.TopStart
    ) {
        // скрытое поле, принимающее ввод кода с клавиатуры
        TextField(
            value = smsCode,
            onValueChange = {
                val smsCodeInt = it.toIntOrNull()
                if (smsCodeInt != null) {
                    // With four or more digits the value is taken only while fewer than four are
                    // held or when it is shorter than the held value, so typing after a full code
                    // is ignored but deleting still works. The metrics event and keyboard
                    // hide still fire on each such change. A longer pasted value is kept whole,
                    // but the boxes show only its first four characters.
                    if (it.length > 3) {
                        if (smsCode.length < 4 || it.length < smsCode.length) {
                            smsCode = it
                        }

                        // For example, typing 4 onto "123" stores "1234", sends the metrics event
                        // and closes the keyboard, and the boxes become "1", "2", "3", "4".
                        AppMetrics.AuthSms.onSmsEntered()
                        keyboardController.hide()
                    } else {
                        // Up to three characters are taken as they come, so typing 1 then 2 gives
                        // smsCode "12" and boxes "1", "2", "", "".
                        smsCode = it
                    }
                } else {
                    // Text that does not parse as an Int is dropped unless it is blank, so "12a"
                    // leaves smsCode unchanged. A digit string too large for Int, such as
                    // 9999999999, is dropped the same way. Clearing the field resets the code to
                    // empty.
                    if (it.isBlank()) {
                        smsCode = ""
                    }
                }

                code1 = (smsCode.getOrNull(0) ?: "").toString()
                code2 = (smsCode.getOrNull(1) ?: "").toString()
                code3 = (smsCode.getOrNull(2) ?: "").toString()
                code4 = (smsCode.getOrNull(3) ?: "").toString()
            },
            modifier = Modifier
                .offset(y = -150.dp)
                .focusRequester(focusRequester),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(onAny = { keyboardController.hide() })
        )

        // imePadding keeps the content above the open keyboard. The children weighted 1, 1, 0.5
        // and 0.5 share the height left after the fixed 48 dp spacer, so the top two sections get
        // a third each and the last two a sixth each.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(16.dp)
                .imePadding(),
        ) {
            Column(
                modifier = Modifier
                    .weight(1.0f)
                    .fillMaxSize(),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {

                    // The circular back button clears smsCode before calling onClickBack.
                    // combinedClickable is given only a click action here.
                    Box(
                        modifier = Modifier
                            .size(48.dp)
                            .shadow(
                                elevation = 4.dp,
                                shape = CircleShape,
                            )
                            .background(Color.White, shape = CircleShape)
                            .clip(CircleShape)
                            .combinedClickable {
                                smsCode = ""
                                onClickBack()
                            },
                        contentAlignment = Alignment.Center
                    ) {
                        Image(
                            imageVector = Icons.Filled.ArrowBack,
                            contentDescription = "back_arrow"
                        )
                    }

                    BrandText(
                        text = stringResource(id = R.string.sms_code_right),
                        modifier = Modifier
                            .padding(start = 16.dp),
                        color = COLOR_BLACK,
                        fontSize = 22,
                        fontWeight = FontWeight.Bold,
                    )
                }

                BrandText(
                    text = buildAnnotatedString {
                        // The phone number is shown in bold between two string resources. A space
                        // is appended after the first part, and none before the second.
                        append(stringResource(id = R.string.sms_part_1) + " ")
                        withStyle(style = SpanStyle(color = COLOR_BLACK, fontWeight = FontWeight.Bold)) {
                            append(phoneNumber.unparsePhone().toString().toMaskPhone())
                        }
                        append(stringResource(id = R.string.sms_part_2))
                    },
                    modifier = Modifier
                        .fillMaxWidth(0.9F)
                        .padding(top = 32.dp),
                    color = COLOR_GRAY,
                    fontSize = 14,
                    textAlign = TextAlign.Center,
                    lineHeight = getNonScaledSp(18),
                )
            }

            Spacer(modifier = Modifier.height(48.dp))

            // The code boxes receive only the four derived characters and the focus requester
            // shared with the hidden field.
            Column(
                modifier = Modifier
                    .weight(1.0f)
                    .fillMaxSize(),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // код
                LoginEnterSmsCodeDrawCodeBox(
                    code1 = code1,
                    code2 = code2,
                    code3 = code3,
                    code4 = code4,
                    focusRequester = focusRequester
                )

                BrandText(
                    text = stringResource(id = R.string.send_new_sms_code),
                    modifier = Modifier
                        .padding(top = 32.dp)
                        .clickable {
                            // Resending needs a connection. Without one, the no-connection
                            // activity is started and neither the metric nor onClickSendNewCode
                            // runs. The entered code is left as it is in both cases.
                            if (!baseActivity.deviceUtils.isNetworkConnected()) {
                                baseActivity.startActivity(Intent(baseActivity, ActivityNoConnection::class.java))
                            } else {
                                AppMetrics.AuthSms.onResend()
                                onClickSendNewCode()
                            }
                        },
                    color = COLOR_GRAY,
                    fontSize = 12,
                    textAlign = TextAlign.Center,
                )
            }

            // This empty column only takes half a weight of the height, which pushes the button
            // section toward the bottom.
            Column(
                modifier = Modifier
                    .weight(0.5f)
                    .fillMaxSize(),
            ) {
                // здесь без контента
            }

            Column(
                modifier = Modifier
                    .weight(0.5f)
                    .fillMaxSize(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                BrandButton(
                    text = stringResource(id = R.string.continue_mes),
                    onClick = {
                        if (!baseActivity.deviceUtils.isNetworkConnected()) {
                            baseActivity.startActivity(Intent(baseActivity, ActivityNoConnection::class.java))
                        } else {
                            // The code is rebuilt from the four box characters, so any characters
                            // of smsCode past the fourth are ignored. With "123" entered, the
                            // result is "123", its length is 3, and a toast is shown instead of
                            // continuing.
                            val newSmsCode = "$code1$code2$code3$code4"
                            if (newSmsCode.length != 4) {
                                toastHost.show(R.string.cannot_enter_sms)
                            } else {
                                // Only a full four-character code reaches onClickContinue, and
                                // only after the next-click metric has been sent.
                                AppMetrics.AuthSms.onClickNext()
                                onClickContinue(newSmsCode)
                            }
                        }
                    },
                    modifier = Modifier
                        .fillMaxWidth(0.95F),
                )
            }
        }
    }
}

@Preview
@Composable
fun LoginEnterSmsCodePreview() {
    AndroidTheme {

    }
}
