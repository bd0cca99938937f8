package ru.gardador.design.screens.sheets

import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.material.TextButton
import androidx.compose.material3.AlertDialog
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import kotlinx.coroutines.flow.onEach

import ru.gardador.api.handleCatchAndCollect
import ru.gardador.design.R
import ru.gardador.design.components.BaseDialog
import ru.gardador.design.components.BrandText
import ru.gardador.design.extensions.rememberApiUtils
import ru.gardador.design.extensions.rememberCoroutineHost
import ru.gardador.design.extensions.rememberSettingUtils
import ru.gardador.design.extensions.rememberToastHost

@Composable
fun GiftSheet() {
    // Starts true, so the input is shown first.
    val isShowPromocode = remember { mutableStateOf(true) }
    val promocode = remember { mutableStateOf("") }
    val showDialog = remember { mutableStateOf(false) }
    val dialogTitle = remember { mutableStateOf("Ошибка") }
    val dialogMessage = remember { mutableStateOf("") }
    val isLoading = remember { mutableStateOf(false) }
    val coroutineHost = rememberCoroutineHost()
    val toastHost = rememberToastHost()
    val apiUtils = rememberApiUtils()
    val appSettings by rememberSettingUtils()
    val context = LocalContext.current

    // The dialog exists only while the flag is set; closing it just clears the flag and keeps the
    // last title and message.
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

    val titleElementsHeight = 48.dp

    fun activityPromocode() {
        coroutineHost.launch {
            isLoading.value = true
            // The current text is sent as entered, with no trimming or empty check here.
            apiUtils.activatePromoCode(promocode.value)
                .onEach { result ->
                    when (result) {
                        is PromocodeData.Success -> {
                            toastHost.showToast("Промокод успешно активирован! Начислено ${result.pointsAdded} ${result.pointsAdded.pluralizePoints()}")
                        }

                        is PromocodeData.Error -> {
                            // The title is set again on every error because the dialog state is
                            // shared and may hold an earlier title.
                            dialogTitle.value = "Ошибка"
                            dialogMessage.value = result.errorMessage
                            // Raised last, after the title and message are filled, so the dialog
                            // opens with the new text.
                            showDialog.value = true
                        }
                    }
                    // Cleared after every emitted result, success or error, so the input is
                    // re-enabled once the server answers.
                    isLoading.value = false
                }
                .handleCatchAndCollect()
        }
    }

    BaseDialog(
        modifier = Modifier.fillMaxHeight(),
        title = stringResource(R.string.gift_title),
        horizontalPadding = 0.dp
    ) {

        item {
            GiftSheetTitleItem(
                titleElementsHeight = titleElementsHeight,
                isShowPromocode = isShowPromocode.value,
                onShowPromocode = { isShowPromocode.value = true }
            )
        }

        // One list item swaps between the promo code input and the info block, so the list keeps
        // the same number of items.
        item {
            if (isShowPromocode.value) {

                GiftSheetPromocodeInputItem(
                    focusRequester = focusRequester,
                    promocode = promocode,
                    isLoading = isLoading,
                    onActivate = { activityPromocode() }
                )
            } else {
                GiftSheetInfoItem(
                    context,
                    appSettings
                )
            }
        }
    }
}
