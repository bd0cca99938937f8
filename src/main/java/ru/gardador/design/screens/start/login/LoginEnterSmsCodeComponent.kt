/*
 * Draws the four-cell SMS code row on the login screen. Each cell shows its digit, or a small
 * black dot when the digit is empty. LoginEnterSmsCodeDrawCodeBox takes the four digits as
 * separate strings and a FocusRequester from the caller. It lays out four equal-width DrawCodeBox
 * cells and gives every cell the same focus-and-keyboard handler. The cells take no input
 * themselves, so the requester has to be attached to an input field somewhere else. Two previews
 * show the cells alone and the full row.
 */
package ru.gardador.design.screens.start.login

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ru.gardador.api.utils.ExceptionCatcher
import ru.gardador.design.components.BrandText
import ru.gardador.design.theme.COLOR_BLACK
import ru.gardador.design.theme.COLOR_GRAY_8
import ru.gardador.design.theme.COLOR_LIGHT_GRAY

@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun LoginEnterSmsCodeDrawCodeBox(
    code1: String,
    code2: String,
    code3: String,
    code4: String,
    focusRequester: FocusRequester,
) {
    // This scope is tied to the composable, so coroutines launched by clicks are cancelled when it
    // leaves composition.
    val coroutineScope = rememberCoroutineScope()
    // The controller can be null when none is provided, which is why show() is called with a safe
    // call.
    val keyboardController = LocalSoftwareKeyboardController.current
    // Each box click focuses the code input and shows the keyboard after a short delay
    Row(
        modifier = Modifier
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Top,
    ) {
        // A weight of 1f on each of the four cells splits the row width equally, and each cell
        // centres its fixed 56dp square inside its share.
        DrawCodeBox(
            Modifier.weight(1f),
            code1,
            onClick = {
                coroutineScope.launch {
                    try {
                        focusRequester.requestFocus()
                        // The pause means the keyboard is requested only after the focus request
                        // has had time to apply.
                        delay(100)
                        keyboardController?.show()
                    } catch (e: Exception) {
                        // If requestFocus is called on a requester not attached to any focus
                        // target, it throws, and that error is logged here instead of escaping the
                        // click.
                        ExceptionCatcher.print(e)
                    }
                }
            },
        )
        DrawCodeBox(
            Modifier.weight(1f),
            code2,
            onClick = {
                coroutineScope.launch {
                    try {
                        focusRequester.requestFocus()
                        delay(100)
                        keyboardController?.show()
                    } catch (e: Exception) {
                        ExceptionCatcher.print(e)
                    }
                }
            },
        )
        DrawCodeBox(
            Modifier.weight(1f),
            code3,
            onClick = {
                coroutineScope.launch {
                    try {
                        focusRequester.requestFocus()
                        delay(100)
                        keyboardController?.show()
                    } catch (e: Exception) {
                        ExceptionCatcher.print(e)
                    }
                }
            },
        )
        // This handler is identical in all four cells, so a change to one lambda must be copied to
        // the other three.
        DrawCodeBox(
            Modifier.weight(1f),
            code4,
            onClick = {
                coroutineScope.launch {
                    try {
                        focusRequester.requestFocus()
                        delay(100)
                        keyboardController?.show()
                    } catch (e: Exception) {
                        ExceptionCatcher.print(e)
                    }
                }
            },
        )
    }
}

/**
 * Draws one tappable cell and forwards taps to onClick; the cell keeps no state of its own.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun DrawCodeBox(
    modifier: Modifier = Modifier,
    symbol: String,
    onClick: () -> Unit,
) {
    Box(
        contentAlignment = Alignment.Center,
        modifier = modifier,
    ) {
        // The border and the clip use the same 30f pixel corner radius, so the click ripple stays
        // inside the rounded outline.
        Box(
            modifier = Modifier
                .size(56.dp)
                .border(1.dp, COLOR_LIGHT_GRAY, RoundedCornerShape(30f))
                .clip(RoundedCornerShape(30f))
                .combinedClickable(
                    onClick = { onClick() },
                ),
            contentAlignment = Alignment.Center,
        ) {
            // Only the exact empty string shows the dot; a space or other blank text is drawn as
            // text.
            if (symbol == "") {
                Box(
                    modifier = Modifier
                        .size(5.dp)
                        .background(COLOR_BLACK, CircleShape),
                    )
            } else {
                BrandText(symbol, color = COLOR_GRAY_8)
            }
        }
    }
}

@Preview
@Composable
fun DrawCodeBoxPreview() {
    Row(
        modifier = Modifier
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // Two filled and two empty cells show both rendering branches side by side.
        DrawCodeBox(
            Modifier.weight(1f),
            "1",
            onClick = {},
        )
        DrawCodeBox(
            Modifier.weight(1f),
            "1",
            onClick = {},
        )
        DrawCodeBox(
            Modifier.weight(1f),
            "",
            onClick = {},
        )
        DrawCodeBox(
            Modifier.weight(1f),
            "",
            onClick = {},
        )
    }
}

@Preview
@Composable
fun LoginEnterSmsCodeComponentPreview() {
    // This FocusRequester is never attached, so tapping a cell in an interactive preview goes to
    // the catch branch.
    LoginEnterSmsCodeDrawCodeBox(
        "1",
        "1",
        "1",
        "1",
        FocusRequester(),
    )
}
