/*
 * Runs the login flow as a state machine driven by a shared observable login step: phone entry, an
 * optional promo step, then SMS code entry. A successful phone request stores the subscription and
 * cashback flags and moves to the next step. Submitting the code first makes sure location
 * permission is granted, then checks the code through processOnClickCont, which passes the result
 * to the activity. One isLoading flag blocks duplicate requests and, while set, shows a blocking
 * overlay.
 */
package ru.gardador.design.screens.start.login

import android.Manifest
import android.content.Intent
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Ref
import ru.gardador.api.data.CoroutineHost
import ru.gardador.api.interfaces.ToastHost
import ru.gardador.api.utils.modules.PermissionUtils
import ru.gardador.design.R
import ru.gardador.design.activities.ActivityMain
import ru.gardador.design.activities.ActivityNoConnection
import ru.gardador.design.base.BaseActivity
import ru.gardador.design.components.BrandText
import ru.gardador.design.config.AppInitializer
import ru.gardador.design.enums.LoginScreenState
import ru.gardador.design.extensions.rememberCoroutineHost
import ru.gardador.design.extensions.rememberToastHost
import ru.gardador.design.prefs.AppVars
import ru.gardador.design.theme.AndroidTheme
import ru.gardador.design.unparsePhone
import ru.gardador.design.utils.AppMetrics

@Composable
fun LoginScreen(baseActivity: BaseActivity) {
    val isLoading = remember { mutableStateOf(false) }
    val userPhone = remember { mutableStateOf("") }
    // confirmCode is a plain Ref, not Compose state, so writing it does not recompose; it only
    // carries the last entered code from onClickContinue into processOnClickCont, including across
    // the permission dialog.
    val confirmCode = remember { Ref.ObjectRef<String>().apply { element = "" } }
    // The step comes from AppVars LiveData, so any code posting to CURRENT_LOGIN_INDEX switches
    // this screen; until a value arrives, EnterPhone is shown.
    val loginState = AppVars.instance.CURRENT_LOGIN_INDEX.observeAsState(LoginScreenState.EnterPhone)
    val centerContent = AppInitializer.info.loginScreen.centerContent

    // states
    val coroutineHost = rememberCoroutineHost()
    val deviceUtils = baseActivity.deviceUtils
    val toastHost = rememberToastHost()

    // Records a metric for each granted location permission and, on API 33 and above, for a
    // granted notification permission. Each entry is checked on its own, so if both fine and
    // coarse location are granted, onLocationSuccess fires twice.
    val permissionRequest = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        permissions.entries.forEach {
            if (listOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ).contains(it.key) && it.value
            ) {
                AppMetrics.Permissions.onLocationSuccess()
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (it.key == Manifest.permission.POST_NOTIFICATIONS && it.value) {
                    AppMetrics.Permissions.onNotificationSuccess()
                }
            }
        }
        // Verification continues after the dialog whether or not any permission was granted.
        processOnClickCont(baseActivity, coroutineHost, isLoading, confirmCode, userPhone, toastHost)
    }

    when (loginState.value) {
        LoginScreenState.EnterPhone -> {
            LoginEnterPhone(
                baseActivity = baseActivity,
                loadingCallback = { isLoading.value = it },
                onResultCallback = { respond, userEnteredPhone ->
                    if (respond.isSuccess) {
                        userPhone.value = userEnteredPhone
                        // Missing result fields fall back to empty text and false, so a success
                        // without a payload hides the subscription banner and cashback.
                        AppVars.instance.subscribeButtonText = respond.result?.subscriptionButtonText ?: ""
                        AppVars.instance.subscribeCanShow = respond.result?.showSubscriptionBanner ?: false
                        AppVars.instance.canShowCashback = respond.result?.canShowCashback ?: false
                        // When centerContent is configured, the promo step sits between phone and
                        // SMS; otherwise the flow goes straight to EnterSms.
                        if (centerContent != null) {
                            AppVars.instance.CURRENT_LOGIN_INDEX.postValue(LoginScreenState.Promo)
                        } else {
                            AppVars.instance.CURRENT_LOGIN_INDEX.postValue(LoginScreenState.EnterSms)
                        }
                    } else {
                        toastHost.show(respond.getErrorMessage())
                    }
                }
            )
        }

        // If Promo is reached without centerContent, the screen redirects to EnterSms during
        // composition instead of rendering anything.
        LoginScreenState.Promo -> {
            if (centerContent != null) {
                centerContent()
            } else {
                AppVars.instance.CURRENT_LOGIN_INDEX.postValue(LoginScreenState.EnterSms)
            }
        }

        LoginScreenState.EnterSms -> {
            // Keyed on Unit, so the open metric fires once each time the EnterSms branch enters
            // composition, not on every recomposition.
            LaunchedEffect(Unit) {
                AppMetrics.AuthSms.onOpen()
            }
            LoginEnterSmsCode(
                baseActivity = baseActivity,
                phoneNumber = userPhone.value,
                onClickBack = {
                    userPhone.value = ""
                    confirmCode.element = ""
                    AppVars.instance.CURRENT_LOGIN_INDEX.postValue(LoginScreenState.EnterPhone)
                },
                onClickSendNewCode = {
                    if (isLoading.value) return@LoginEnterSmsCode
                    if (!deviceUtils.isNetworkConnected()) {
                        // When offline, the no-connection activity opens, no request is sent and
                        // isLoading stays false.
                        val intent = Intent(baseActivity, ActivityNoConnection::class.java)
                        baseActivity.startActivity(intent)
                        return@LoginEnterSmsCode
                    }
                    isLoading.value = true

                    coroutineHost.launch {
                        val userPhoneNumber = userPhone.value.unparsePhone()
                        baseActivity.apiUtils.requestConfirmCode(userPhoneNumber.toString()).collect { respond ->
                            if (respond.isSuccess) {
                                toastHost.show(R.string.new_code_received)
                            } else {
                                toastHost.show(respond.getErrorMessage())
                            }
                            // The flag is cleared on every emitted response, success or failure,
                            // so a flow that emits nothing leaves the overlay up.
                            isLoading.value = false
                        }
                    }
                },
                onClickContinue = {
                    confirmCode.element = it
                    if (baseActivity.permissionUtils.hasLocationPermission()) {
                        // With location permission already granted, the code is checked at once.
                        processOnClickCont(baseActivity, coroutineHost, isLoading, confirmCode, userPhone, toastHost)
                    } else {
                        // Without location permission, the base permissions are requested instead,
                        // and the launcher callback above runs the check after the dialog.
                        permissionRequest.launch(PermissionUtils.basePermissions)
                    }

                }

            )
        }

        else -> {}
    }

    // The empty clickable consumes taps, so the controls underneath cannot be used while a request
    // runs.
    if (isLoading.value) {
        Column(
            modifier = Modifier.fillMaxSize()
                .clickable { }
                .background(color = Color.Black.copy(alpha = 0.7F)),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            CircularProgressIndicator(
                modifier = Modifier.fillMaxSize(0.2F),
                color = Color.White
            )
            BrandText(
                text = stringResource(R.string.please_wait),
                color = Color.White,
                fontSize = 18
            )
        }
    }
}

/**
 * Checks the stored code for the current phone. loadUserPointToMap runs before the isLoading
 * guard, so it is called even while a request is already in progress. After the guard, the flag is
 * set, location is checked again, and checkConfirmCode is collected. On success the result and
 * phone string go to processUserInfo; on failure the error is shown as a toast. The flag is
 * cleared after each response.
 */
private fun processOnClickCont(
    baseActivity: BaseActivity,
    coroutineHost: CoroutineHost,
    isLoading: MutableState<Boolean>,
    confirmCode: Ref.ObjectRef<String>,
    userPhone: MutableState<String>,
    toastHost: ToastHost
) {
    baseActivity.loadUserPointToMap()
    if (isLoading.value) return

    isLoading.value = true

    // запрашиваем еще раз пермишен на локацию
    baseActivity.checkLocation()
    baseActivity.checkLocationInvariant()

    coroutineHost.launch {
        // The phone is read when the coroutine runs, not when the click happens, so clearing it
        // through onClickBack beforehand would send an empty value.
        val userPhoneNumber = userPhone.value.unparsePhone()
        baseActivity.apiUtils.checkConfirmCode(
            userPhoneNumber.toString(),
            confirmCode.element
        ).collect { respond ->
            if (respond.isSuccess) {
                baseActivity.processUserInfo(respond.result, userPhoneNumber.toString())
            } else {
                toastHost.show(respond.getErrorMessage())
            }
            isLoading.value = false
        }
    }
}

/**
 * The preview builds an ActivityMain directly, outside the Android lifecycle, to satisfy the
 * BaseActivity parameter.
 */
@Preview
@Composable
fun LoginScreenPreview() = AndroidTheme {
    LoginScreen(
        ActivityMain()
    )
}
