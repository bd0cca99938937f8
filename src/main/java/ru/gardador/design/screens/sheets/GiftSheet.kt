/*
 * Shows a gift sheet with two tabs: one shows the user's own promo code with a share button, the
 * other has a field for entering a received code. GiftSheet holds all the state and passes it
 * down. The title row switches isShowPromocode, and the single content item reads that state.
 * Activation sets isLoading, collects the flow from activatePromoCode and passes each result to
 * handlePromocodeResult. That call gets the dialog title, message and visibility states, and the
 * error dialog at the top of GiftSheet reads the same states.
 */
package ru.gardador.design.screens.sheets

import android.content.Context
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.TextButton
import androidx.compose.material3.AlertDialog
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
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
import ru.gardador.design.components.BrandTextField
import ru.gardador.design.config.AppInitializer
import ru.gardador.design.extensions.rememberApiUtils
import ru.gardador.design.extensions.rememberCoroutineHost
import ru.gardador.design.extensions.rememberSettingUtils
import ru.gardador.design.extensions.rememberToastHost
import ru.gardador.design.sharePromo
import ru.gardador.design.theme.COLOR_GRAY

@Composable
fun GiftSheet() {
    // Starts as true, so the sheet opens on the user's own code tab.
    val isShowPromocode = remember { mutableStateOf(true) }
    val promocode = remember { mutableStateOf("") }
    val showDialog = remember { mutableStateOf(false) }
    // Default dialog title; handlePromocodeResult receives this state and can replace it before
    // the dialog is shown.
    val dialogTitle = remember { mutableStateOf("Ошибка") }
    val dialogMessage = remember { mutableStateOf("") }
    // Shared by the activation button, which shows its loading look, and the request coroutine,
    // which sets and clears the flag.
    val isLoading = remember { mutableStateOf(false) }
    val coroutineHost = rememberCoroutineHost()
    val toastHost = rememberToastHost()
    val apiUtils = rememberApiUtils()
    val settingUtils = rememberSettingUtils()
    val context = LocalContext.current

    // The dialog is only composed while showDialog is true; a dismiss request and the close button
    // both set it back to false.
    if (showDialog.value) {
        AlertDialog(
            onDismissRequest = { showDialog.value = false },
            confirmButton = {
                TextButton(onClick = { showDialog.value = false }) {
                    BrandText(stringResource(R.string.close))
                }
            },
            title = { BrandText(dialogTitle.value, fontSize = 22) },
            text = { BrandText(dialogMessage.value, fontSize = 16) }
        )
    }

    // Объект для запроса фокуса
    val focusRequester = remember { FocusRequester() }

    // Fixed height of the tab row, passed to GiftSheetTitleItem.
    val titleElementsHeight = 48.dp

    // With zero horizontal padding the tab row can span the whole width; each content column adds
    // its own 24.dp side padding.
    BaseDialog(
        modifier = Modifier.fillMaxHeight(),
        title = stringResource(R.string.gift_title),
        horizontalPadding = 0.dp
    ) {

        item {
            GiftSheetTitleItem(
                titleElementsHeight = titleElementsHeight,
                isShowPromocode = isShowPromocode.value,
                onShowPromocode = { isShowPromocode.value = it }
            )
        }

        // One list item swaps between the user's own promo code and the input for another one, so
        // the list keeps the same number of items.
        item {
            // The returned content is invoked right away with this item's LazyItemScope, and every
            // shared state object is passed to it unchanged.
            GiftSheetItem(
                isShowPromocode, settingUtils, context, focusRequester, promocode, isLoading,
                toastHost, coroutineHost, apiUtils, dialogTitle, dialogMessage, showDialog
            )(this)
        }
    }
}

/** Two tabs: the user's own promo code (true) and the input for a received one (false). */
@Composable
internal fun GiftSheetTitleItem(
    titleElementsHeight: Dp,
    isShowPromocode: Boolean,
    onShowPromocode: (Boolean) -> Unit,
) {
    // Each tab has weight 1f, so the two tabs split the row width equally.
    Row(modifier = Modifier.fillMaxWidth().height(titleElementsHeight), verticalAlignment = Alignment.CenterVertically) {
        // A tab is selected when its Boolean equals isShowPromocode; for example, with false the
        // second tab gets the brand colour and bold weight while the first stays gray.
        listOf(true to "Мой промокод", false to stringResource(R.string.enter_promo)).forEach { (tab, title) ->
            BrandText(
                text = title,
                modifier = Modifier
                    .weight(1f)
                    .clickable { onShowPromocode(tab) },
                color = if (tab == isShowPromocode) AppInitializer.brandColor else COLOR_GRAY,
                fontSize = 16,
                fontWeight = if (tab == isShowPromocode) FontWeight.Bold else FontWeight.Normal,
                textAlign = TextAlign.Center,
            )
        }
    }
}

/** The user's own promo code, shared with the invite text. */
internal fun GiftSheetVisibleContent(
    itemScope: LazyItemScope,
    appSettings: SettingUtils,
    context: Context,
): @Composable AnimatedVisibilityScope.() -> Unit = {
    val settings = appSettings.readSetting()
    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 16.dp)) {
        // Settings are read again each time this lambda recomposes; the code is shown uppercased,
        // but the raw value is what gets shared.
        BrandText(text = settings.promoCode.uppercase(), fontSize = 24, fontWeight = FontWeight.Bold)
        // ifBlank falls back to the promo code when inviteText is empty or only whitespace, e.g.
        // inviteText " " shares just the code.
        BrandButton(
            text = "Поделиться",
            onClick = { context.sharePromo(settings.inviteText.ifBlank { settings.promoCode }) },
            modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
        )
    }
}

/** The input for a received promo code and its activation. */
internal fun GiftSheetHiddenContent(
    focusRequester: FocusRequester,
    promocode: MutableState<String>,
    isLoading: MutableState<Boolean>,
    toastHost: ToastHost,
    coroutineHost: CoroutineHost,
    apiUtils: ApiUtils,
    dialogTitle: MutableState<String>,
    dialogMessage: MutableState<String>,
    showDialog: MutableState<Boolean>,
): @Composable AnimatedVisibilityScope.() -> Unit = {
    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 16.dp)) {
        // A controlled field: every edit writes back to promocode, which is the value the
        // activation request later reads.
        BrandTextField(
            value = promocode.value,
            onValueChange = { promocode.value = it },
            modifier = Modifier.fillMaxWidth().focusRequester(focusRequester),
        )
        BrandButton(
            text = stringResource(R.string.enter_promo),
            onClick = {
                coroutineHost.launch {
                    // Set before the request so the button shows loading while it runs; the block
                    // passed to handleCatchAndCollect sets it back to false.
                    isLoading.value = true
                    // The code is read at click time, and each value the returned flow emits goes
                    // to handlePromocodeResult along with the dialog states and isLoading.
                    apiUtils.activatePromoCode(promocode.value)
                        .onEach { handlePromocodeResult(it, toastHost, dialogTitle, dialogMessage, showDialog, isLoading) }
                        .handleCatchAndCollect { isLoading.value = false }
                }
            },
            modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
            isLoading = isLoading.value,
        )
    }
}
