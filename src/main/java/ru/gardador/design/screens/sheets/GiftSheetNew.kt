/*
 * Shows a dialog where the user types a promo code and activates it. GiftSheetNew keeps the typed
 * text, the error flag and the loading flag in remembered MutableState objects and hands them to
 * the helper functions below, so typing, the clear icon and the result handler all change the same
 * state. Typing or clearing the code also clears the error. Pressing the button hides the
 * keyboard, checks that a code was entered and then starts the activation request, whose results
 * are passed to handlePromocodeResult with the error and loading states.
 */
package ru.gardador.design.screens.sheets

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.flow.onEach
import ru.gardador.api.handleCatchAndCollect
import ru.gardador.api.interfaces.InfoToast
import ru.gardador.api.utils.ExceptionCatcher
import ru.gardador.design.R
import ru.gardador.design.components.BaseDialog
import ru.gardador.design.components.BrandButton
import ru.gardador.design.components.BrandText
import ru.gardador.design.config.AppInitializer
import ru.gardador.design.config.UiConfig
import ru.gardador.design.extensions.rememberKeyboardController
import ru.gardador.design.extensions.rememberApiUtils
import ru.gardador.design.extensions.rememberCoroutineHost
import ru.gardador.design.extensions.rememberToastHost
import ru.gardador.design.prefs.Variables
import ru.gardador.design.theme.COLOR_GRAY
import ru.gardador.design.utils.KeyboardController

@Composable
fun GiftSheetNew() {
    val coroutineHost = rememberCoroutineHost()
    val toastHost = rememberToastHost()
    val apiUtils = rememberApiUtils()
    // This is kept as a MutableState object, not only as a delegate, so that helpers outside this
    // function can read and write the same value.
    val promocodeState = remember { mutableStateOf("") }
    var promocode by promocodeState
    val showErrorState = remember { mutableStateOf(false) }
    val isLoadingState = remember { mutableStateOf(false) }
    var isLoading by isLoadingState
    val requester = remember { FocusRequester() }

    // The button counts as active once the code has at least one character. Spaces count too, so "
    // " enables the button, even though the clear icon treats that code as blank.
    val buttonIsActive by remember { derivedStateOf { promocode.length >= 1 } }

    // With the Unit key this runs once, when the dialog first appears. Any exception from
    // requestFocus, such as when the requester is not yet attached to a field, is printed and does
    // not crash the dialog.
    LaunchedEffect(Unit) {
        try {
            requester.requestFocus()
        } catch (e: Exception) {
            ExceptionCatcher.print(e)
        }
    }

    // This is read once, on the first composition, and is not refreshed afterwards.
    val info = remember { mutableStateOf(AppInitializer.getInfo()) }
    val keyboardController = rememberKeyboardController()

    // The color animates between the brand color and gray each time buttonIsActive changes.
    val buttonColor by animateColorAsState(
        if (buttonIsActive) UiConfig.get().brandColor else Color(0xFF93989C),
        label = ""
    )

    // Resets the activation flag, shows the loader and sends the entered code
    fun activityPromocode() {
        coroutineHost.launch {
            // The activation flag is set back to false before every request.
            Variables.instance.promoIsActivated.postValue(false)
            isLoading = true

            // onEach only attaches the handler. Neither the request nor the handler runs until the
            // flow is collected below.
            val promocodeResponse = apiUtils.activatePromoCode(promocode)
                .onEach { result ->
                    // The loader is cleared for every emitted result, and the error stays shown
                    // until a later result succeeds.
                    handlePromocodeResult(result, toastHost, showErrorState, isLoadingState)
                }

            promocodeResponse.handleCatchAndCollect()
        }
    }

    // The dialog takes 60% of the available height.
    BaseDialog(
        title = "Введите промокод",
        modifier = Modifier.fillMaxHeight(0.6f),
        horizontalPadding = 0.dp,
        bottomBar = {
            Column(modifier = Modifier.fillMaxWidth()) {
                Spacer(modifier = Modifier.height(4.dp))
                BrandButton(
                    text = "Активировать промокод",
                    modifier = Modifier.fillMaxWidth(),
                    isLoading = isLoading,
                    onClick = {
                        try {
                            keyboardController.hide()

                            // An empty code shows a toast and makes no request. The keyboard is
                            // hidden in both cases.
                            if (!buttonIsActive) {
                                toastHost.toast(InfoToast(text = "Введите промокод"))
                            } else {
                                activityPromocode()
                            }
                        } catch (e: Exception) {
                            ExceptionCatcher.print(e)
                        }
                    },
                    backgroundColor = buttonColor
                )
            }
        },
        content = {
            item {
                // Together with the next item, this adds 16dp of space above the input.
                Spacer(modifier = Modifier.height(8.dp))
            }
            item {
                Spacer(modifier = Modifier.height(8.dp))
            }
            item {
                // GiftSheetNewItemContent gets the same state objects this dialog uses, and the
                // function it returns is applied to this item scope.
                GiftSheetNewItemContent(showErrorState, promocodeState, info, keyboardController)(this)
            }
        },
    )
}

/** Typing replaces the code and clears the error. */
internal class PromocodeChangeHandler(
    private val showError: MutableState<Boolean>,
    private val promocode: MutableState<String>,
) : (String) -> Unit {
    /**
     * The error is cleared on every change, even if the text is the same.
     */
    override fun invoke(text: String) {
        promocode.value = text
        showError.value = false
    }
}

@Composable
internal fun GiftSheetNewPlaceholder() {
    BrandText(text = stringResource(R.string.gift_input_promocode), color = COLOR_GRAY)
}

/** Clears the typed code; shown only while there is one. */
internal fun GiftSheetNewTrailingIcon(
    showError: MutableState<Boolean>,
    promocode: MutableState<String>,
): (@Composable () -> Unit)? = if (promocode.value.isBlank()) null else {
    {
        Icon(
            imageVector = Icons.Filled.Clear,
            contentDescription = "clear",
            modifier = Modifier.clickable {
                // Once the code is empty, GiftSheetNewTrailingIcon returns null on the next
                // composition, so the icon removes itself.
                promocode.value = ""
                showError.value = false
            }
        )
    }
}

/** The keyboard's done key only hides it. */
internal fun GiftSheetNewKeyboardAction(keyboardController: KeyboardController): KeyboardActionScope.() -> Unit = {
    keyboardController.hide()
}
