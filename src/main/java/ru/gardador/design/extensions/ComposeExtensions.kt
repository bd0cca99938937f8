/*
 * Compose and Android helpers for styling text, moving between screens, building text-field values
 * and padding content around system bars. The text helpers turn tagged strings into bold spans and
 * put the caret at the end of a string's text field value. The focus modifier keeps two remembered
 * flags: focus callbacks update them, and a keyboard-visibility effect reads them to decide when
 * to clear focus. Several functions have a second name just for Java callers.
 */
package ru.gardador.design.extensions

import android.content.Context
import android.content.Intent

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.isImeVisible
import androidx.compose.foundation.text.selection.TextSelectionColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.focus.onFocusEvent
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.withStyle

import ru.gardador.api.utils.ExceptionCatcher
import ru.gardador.api.utils.modules.SettingUtils
import ru.gardador.design.activities.ActivityLogin
import ru.gardador.design.activities.ActivityMain
import ru.gardador.design.components.runOnUiThread
import ru.gardador.design.config.AppInitializer
import ru.gardador.design.utils.KeyboardController

/**
 * A getter, so each read builds new colors from the current brand color: solid handles and a 70%
 * alpha selection background.
 */
val DEFAULT_SELECTION_FIELD_COLORS: TextSelectionColors
    get() = TextSelectionColors(
        handleColor = AppInitializer.brandColor,
        backgroundColor = AppInitializer.brandColor.copy(alpha = 0.7f)
    )

/**
 * Builds an annotated string where every segment enclosed in <b>...</b> is bold.
 */
fun String.parseBold(): AnnotatedString {
    return buildAnnotatedString {
        // Splitting on both tags leaves text outside tags at odd positions and tagged text at even
        // ones. For "a<b>x</b>c" the pieces are "a", "x", "c" at positions 1, 2, 3, so only "x" is
        // bold. Only the position's parity counts, not which tag came first.
        var pos = 1
        this@parseBold.split("<b>", "</b>").forEach {
            if (pos % 2 == 0) {
                withStyle(style = SpanStyle(fontWeight = FontWeight.Bold)) {
                    append(it)
                }
            } else {
                append(it)
            }
            pos += 1
        }
    }
}

@Composable
fun rememberKeyboardController(): KeyboardController {
    val context = LocalContext.current
    // With no keys, the controller is made once for this call site and keeps the context from the
    // first composition.
    return remember { KeyboardController(context) }
}

/**
 * The extension below compiles to the same JVM signature, processWelcomeScreen(Context), so this
 * function needs another JVM name.
 */
@JvmName("processWelcomeScreenOf")
fun processWelcomeScreen(context: Context) = context.processWelcomeScreen()

fun Context.processWelcomeScreen() {
    runOnUiThread {
        // A screen is opened only when the welcome screen was called from start. A blank saved
        // token leads to login, and any other token leads to the main screen.
        if (AppInitializer.info.welcomeScreen.calledFromStart) {
            if (SettingUtils(this).readSetting().token.isBlank()) {
                val intent = Intent(this, ActivityLogin::class.java)
                startActivity(intent)
            } else {
                val intent = Intent(this, ActivityMain::class.java)
                startActivity(intent)
            }
        }
        // The current activity is finished even when nothing was opened, and any failure to find
        // or finish it is printed instead of thrown.
        try {
            findActivity().finish()
        } catch (e: Exception) {
            ExceptionCatcher.print(e)
        }
    }
}

/**
 * A collapsed range at the end of the text, so "abc" gives TextRange(3), with the caret after the
 * last character.
 */
val String.textRange
    get() = TextRange(
        index = this.length
    )

/**
 * The property getter compiles to getTextRange(String), so this function takes another JVM name.
 */
@JvmName("textRangeOf")
fun String.getTextRange() = textRange

val String.fieldValue
    get() = TextFieldValue(
        text = this,
        selection = textRange
    )

@JvmName("fieldValueOf")
fun String.getFieldValue() = fieldValue

fun Modifier.systemPaddings(): Modifier = composed {
    systemBarsPadding().windowInsetsPadding(
        WindowInsets.systemBars.only(
            WindowInsetsSides.Horizontal + WindowInsetsSides.Top
        )
    )
}

/**
 * Unlike systemPaddings, this pads only for the status bar at the top, and the extra insets cover
 * only the sides and top, so nothing is added at the bottom.
 */
fun Modifier.dialogPaddings(): Modifier = composed {
    statusBarsPadding().windowInsetsPadding(
        WindowInsets.systemBars.only(
            WindowInsetsSides.Horizontal + WindowInsetsSides.Top
        )
    )
}

/**
 * Automatically clears focus when keyboard is dismissed, regardless of the
 * method used to dismiss the keyboard.
 * */
@OptIn(ExperimentalLayoutApi::class)
fun Modifier.clearFocusOnKeyboardDismiss(): Modifier = composed {
    var isFocused by remember { mutableStateOf(false) }
    var keyboardAppearedSinceLastFocused by remember { mutableStateOf(false) }

    // Keyboard visibility is watched only while focused. The effect restarts on each change in
    // visibility.
    if (isFocused) {
        val imeIsVisible = WindowInsets.isImeVisible
        val focusManager = LocalFocusManager.current
        LaunchedEffect(imeIsVisible) {
            if (imeIsVisible) {
                keyboardAppearedSinceLastFocused = true
            } else if (keyboardAppearedSinceLastFocused) {
                focusManager.clearFocus()
            }
        }
    }

    onFocusEvent {
        if (isFocused != it.isFocused) {
            isFocused = it.isFocused
            if (isFocused) {
                // Each new focus resets the flag, so a keyboard seen during an earlier focus does
                // not count.
                keyboardAppearedSinceLastFocused = false
            }
        }
    }
}
