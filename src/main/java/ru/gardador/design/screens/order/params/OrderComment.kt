/*
 * Shows a dialog for editing the comment stored on `Variables.instance.addressFrom`, with
 * quick-pick suggestions taken from `ORDER_COMMENTS`. The text being edited lives in a local
 * `MutableState` that starts from the stored comment. The save button and the keyboard Done action
 * both call `saveComment`, which writes that text back, records metrics and posts the next
 * bottom-sheet state. Until `saveComment` runs, edits exist only in the local state and are never
 * written to `addressFrom`.
 */
package ru.gardador.design.screens.order.params

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import ru.gardador.design.R
import ru.gardador.design.components.BaseDialog
import ru.gardador.design.components.BrandButton
import ru.gardador.design.enums.BottomSheetEnums
import ru.gardador.design.extensions.rememberSettingUtils
import ru.gardador.design.prefs.Constants
import ru.gardador.design.prefs.SyncProtoRes
import ru.gardador.design.prefs.Variables
import ru.gardador.design.theme.AndroidTheme
import ru.gardador.design.utils.AppMetrics

@Composable
fun OrderComment()
{
    // The state is remembered, so it is seeded from `addressFrom.comment` only on first
    // composition; changes made elsewhere to that comment afterwards are not reflected while the
    // dialog stays composed.
    val state = remember {
        mutableStateOf(Variables.instance.addressFrom.comment)
    }

    // The suggestion list starts empty and is filled once by the effect below. Because it is a
    // snapshot state list, the `LazyRow` recomposes when the suggestions arrive.
    val items = remember {
        mutableStateListOf<String>()
    }

    rememberSettingUtils()

    // Keyed on `Unit`, the effect runs only when the dialog first enters composition, so a
    // recomposition does not append the suggestions a second time.
    LaunchedEffect(key1 = Unit)
    {
        items.addAll(Variables.instance.ORDER_COMMENTS)
    }

    BaseDialog(
        modifier = Modifier
            .fillMaxHeight(fraction = 0.6f)
            .imePadding(),
        title = "",
        startPadding = 0.dp,
        endPadding = 0.dp,
        topPadding = 0.dp,
        bottomBar = {
            Box(
                modifier = Modifier
                    .padding(
                        start = Constants.DEFAULT_DIALOG_START_PADDING,
                        end = Constants.DEFAULT_DIALOG_START_PADDING
                    ),
                contentAlignment = Alignment.TopStart
            ) {
                // The button shares `saveComment` with the keyboard Done action, so both paths
                // record the same metrics and lead to the same navigation.
                BrandButton(
                    stringResource(R.string.save),
                    { saveComment(state) },
                    modifier = Modifier
                        .fillMaxWidth(),
                )
            }
        },
        content = {
            item { Text(
                text = stringResource(id = R.string.text_order_comment_enter),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        start = 16.dp,
                        top = 12.dp,
                        end = 16.dp,
                        bottom = 12.dp
                    ),
                textAlign = TextAlign.Center
            ) }

            item {
                Column {
                    OutlinedTextField(
                        value = state.value,
                        onValueChange = { state.value = it },
                        modifier = Modifier
                            .fillMaxWidth(),
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                        keyboardActions = KeyboardActions(onDone = { saveComment(state) })
                    )

                    // Quick-pick suggestions; tapping one replaces the typed comment
                    LazyRow {
                        // Picking a suggestion records only the select metric and changes the
                        // local text; nothing is stored until `saveComment` runs.
                        items(items) { comment ->
                            Text(
                                text = comment,
                                modifier = Modifier
                                    .clickable {
                                        AppMetrics.ConfigOrderInfo.onCommentSelect()
                                        state.value = comment
                                    }
                            )
                        }
                    }
                }
            }
        }
    )
}

/**
 * Commits the edited text to `addressFrom.comment` and returns to the previous sheet. A null
 * `BACK_STACK` and a `BACK_STACK` of `None` both fall back to `ConfigOrder`; for example,
 * `BACK_STACK` holding `None` posts `ConfigOrder`, while any other value is posted unchanged.
 */
private fun saveComment(state: MutableState<String>)
{
    AppMetrics.ConfigOrderInfo.onCommentSave()
    AppMetrics.ConfigOrderInfo.onCommentEntered()
    // The comment is written before the sheet state is posted, so whichever sheet is shown next
    // already sees the saved text.
    Variables.instance.addressFrom.comment = state.value
    val backStackState = SyncProtoRes.BACK_STACK.value ?: BottomSheetEnums.ConfigOrder
    val backState = if (backStackState == BottomSheetEnums.None)
        BottomSheetEnums.ConfigOrder
    else backStackState

    SyncProtoRes.CURRENT_SHEET_STATE.postValue(backState)
}

/**
 * Renders the dialog inside `AndroidTheme`; it reads the same shared `Variables` state as the live
 * screen, so its starting text depends on that state.
 */
@Composable
fun OrderCommentPreview()
{
    AndroidTheme {
        OrderComment()
    }
}
