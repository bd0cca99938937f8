/*
 * Shows the login screen where the user types a phone number and asks for a confirmation code. The
 * screen stacks three weighted sections: a heading, the phone field and a privacy link with a
 * continue button. The typed value lives in one remembered state that `PhoneField` writes and
 * `processPhone` reads. The link and the button both check the network first and open
 * `ActivityNoConnection` when offline. Otherwise the button hands off to `processPhone`, which
 * validates the mask, turns loading on and collects the code request on an IO coroutine. Each
 * result goes back through `onResultCallback`.
 */
package ru.gardador.design.screens.start.login

import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.gardador.api.data.api.BaseRespond
import ru.gardador.api.data.api.CallResult
import ru.gardador.api.interfaces.ToastHost
import ru.gardador.api.utils.RegexUtils
import ru.gardador.api.utils.modules.ApiUtils
import ru.gardador.design.clickWithoutAnimation
import ru.gardador.design.unparsePhone
import ru.gardador.design.R
import ru.gardador.design.activities.ActivityNoConnection
import ru.gardador.design.base.BaseActivity
import ru.gardador.design.components.BrandButton
import ru.gardador.design.components.BrandText
import ru.gardador.design.components.fields.PhoneField
import ru.gardador.design.config.AppInitializer
import ru.gardador.design.extensions.rememberApiUtils
import ru.gardador.design.extensions.rememberToastHost
import ru.gardador.design.theme.AndroidTheme
import ru.gardador.design.theme.COLOR_BLACK
import ru.gardador.design.theme.COLOR_GRAY
import ru.gardador.design.utils.AppMetrics

/**
 * `loadingCallback` gets true before the request starts and false after each emitted result.
 * `onResultCallback` gets the response together with the masked text exactly as it appears in the
 * field.
 */
@Composable
fun LoginEnterPhone(
    baseActivity: BaseActivity,
    loadingCallback: (Boolean) -> Unit,
    onResultCallback: (BaseRespond<CallResult>, String) -> Unit
) {
    // Holds the whole `TextFieldValue`, text and selection both. It starts empty, so the mask
    // check fails until the user fills it in.
    val phoneNumber = remember { mutableStateOf(TextFieldValue("")) }
    // The scope is bound to this composition and uses `Dispatchers.IO`, so the collect block, and
    // both callbacks it calls, run on the IO dispatcher.
    val scope = rememberCoroutineScope { Dispatchers.IO }
    val utils = rememberApiUtils()
    val toast = rememberToastHost()
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
            .systemBarsPadding()
    ) {
        // `imePadding` shrinks this column while the keyboard is open, and the weighted sections
        // then share only the height that is left.
        Column(Modifier.fillMaxSize()
            .imePadding()
        ) {
            //TEXT
            Box(modifier = Modifier.weight(0.5f))
            // The three 0.5 spacers and three 1.0 sections share the height left after the fixed
            // 16dp spacer at the bottom. With 900dp available, 884dp is shared over a total weight
            // of 4.5, so each section gets about 196dp and each spacer about 98dp.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .weight(1f),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                BrandText(
                    text = stringResource(R.string.enter_phone_number),
                    modifier = Modifier.padding(vertical = 16.dp),
                    textColor = COLOR_BLACK,
                    fontSize = 24,
                    fontWeight = FontWeight.Bold
                )
                BrandText(
                    text = stringResource(R.string.login_screen_subtitle),
                    modifier = Modifier.fillMaxWidth(0.8f),
                    textColor = COLOR_GRAY,
                    fontSize = 14,
                    textAlign = TextAlign.Center,
                )
            }

            //PHONE
            Box(modifier = Modifier.weight(0.5f))
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .weight(1f),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Box(contentAlignment = Alignment.CenterStart) {
                    // Invisible placeholder that reserves the width of a full phone mask
                    BrandText(
                        text = "+7 (999) 999 99 99",
                        modifier = Modifier
                            .padding(16.dp)
                            .heightIn(min = 64.dp),
                        textColor = Color.Transparent,
                        fontSize = 32,
                    )
                    // The field is drawn over the transparent placeholder inside the same box.
                    // `onEndEnterPhone` only records a metric and does not submit anything.
                    PhoneField(
                        Modifier.heightIn(min = 64.dp),
                        value = phoneNumber.value,
                        onFieldChange = {
                            phoneNumber.value = it
                        },
                        onEndEnterPhone = {
                            AppMetrics.AuthPhone.onPhoneEntered()
                        })
                }
            }

            //BUTTON
            Box(modifier = Modifier.weight(0.5f))
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .weight(1f),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Builds a gray lead-in and a brand-colored part joined by a space. The click
                // handler sits on the whole text, not just the colored part.
                val annotatedString = buildAnnotatedString {
                    withStyle(style = SpanStyle(color = COLOR_GRAY)) { append(stringResource(R.string.click_police_login)) }
                    append(" ")
                    withStyle(style = SpanStyle(color = AppInitializer.brandColor)) { append(stringResource(R.string.click_police_login_part)) }
                }
                BrandText(
                    text = annotatedString, modifier = Modifier
                        .fillMaxWidth(0.8f)
                        .clickWithoutAnimation(false) {
                            // When offline, the handler returns before the privacy metric and the
                            // web view, so no click is recorded.
                            if (!baseActivity.deviceUtils.isNetworkConnected()) {
                                val connection = Intent(baseActivity, ActivityNoConnection::class.java)
                                baseActivity.startActivity(connection)
                                return@clickWithoutAnimation
                            }
                            AppMetrics.AuthPhone.onClickPrivacy()
                            // Opens the terms-of-use link taken from `AppInitializer`'s info.
                            baseActivity.openWebView(AppInitializer.getInfo().appLinkTermOfUsage, true)
                        }
                        .padding(vertical = 8.dp), fontSize = 12, textAlign = TextAlign.Center
                )

                Spacer(modifier = Modifier.height(8.dp))

                // Uses the same connectivity guard as the link. The send-SMS metric is logged
                // before any validation, so a click with an incomplete number still counts.
                BrandButton(
                    stringResource(R.string.continue_mes),
                    onClick = {
                        if (!baseActivity.deviceUtils.isNetworkConnected()) {
                            val connection = Intent(baseActivity, ActivityNoConnection::class.java)
                            baseActivity.startActivity(connection)
                            return@BrandButton
                        }
                        AppMetrics.AuthPhone.onClickSendSms()
                        processPhone(loadingCallback, scope, toast, phoneNumber, utils, onResultCallback)
                    },
                    modifier = Modifier
                        .fillMaxWidth(0.9f)
                )
            }
            Spacer(modifier = Modifier.height(16.dp))
        }
    }
}

/**
 * Either starts the code request or shows a toast. It takes the screen's state and scope as
 * parameters because it is not a composable itself.
 */
private fun processPhone(
    loadingCallback: (Boolean) -> Unit,
    scope: CoroutineScope,
    toast: ToastHost,
    phoneNumber: MutableState<TextFieldValue>,
    utils: ApiUtils,
    onResultCallback: (BaseRespond<CallResult>, String) -> Unit
) {
    // Validation runs on the masked text that is in the field at click time.
    if (RegexUtils.getInstance().checkPhoneMask(phoneNumber.value.text)) {
        // The request sends the unparsed form of the number, while the callback later receives the
        // masked text.
        val phone = phoneNumber.value.text
            .unparsePhone()
            .toString()
        // Loading is switched on before launching and switched off only inside `collect`. A flow
        // that ends without emitting leaves it on.
        loadingCallback(true)
        scope.launch {
            // `phoneNumber` is read again on each emission, so it passes whatever the field holds
            // at that moment rather than the value that was sent.
            utils.requestConfirmCode(phone).collect { code ->
                onResultCallback.invoke(code, phoneNumber.value.text)
                loadingCallback(false)
            }
        }
    } else {
        // When the mask check fails, the toast reuses the heading string, and loading is never
        // touched.
        toast.show(R.string.enter_phone_number)
    }
}

@Preview
@Composable
fun LoginEnterPhonePreview() {
    AndroidTheme {
    }
}
