/*
 * Helpers for Compose screens: a phone-field handler that applies a "+7 (XXX) XXX XX XX" mask as
 * digits arrive, maps from day and month numbers to string resource ids, and font sizes that
 * cancel the user's font scale and shrink on shorter screens. The phone handler takes the previous
 * and new field values and reports the result only through onFieldChange.
 */
package ru.gardador.design.utils

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import ru.gardador.api.parsePhone
import ru.gardador.design.R

/**
 * Formats digits typed into a phone field as "+7 (XXX) XXX XX XX".
 * Pasted text is parsed as a whole; once the number is complete the keyboard is hidden.
 */
fun processPhone(
    keyboardController: KeyboardController,
    value: TextFieldValue,
    field: TextFieldValue,
    onFieldChange: (TextFieldValue) -> Unit,
    onEndEnterPhone: () -> Unit = {}
) {
    // value is the previous state and field is the new one; a shorter new text is a deletion and
    // is passed through unmasked.
    if (field.text.length < value.text.length) {
        onFieldChange(field)
        return
    }
    // Equal lengths, such as a cursor move, are dropped, so the caller keeps its old value.
    if (field.text.length == value.text.length) return

    // More than one new character is treated as a paste: the old text is cut out, the rest goes
    // through parsePhone, and the cursor moves to the end.
    if (field.text.length - value.text.length > 1) {
        val text = field.text.replaceFirst(value.text, "").parsePhone().toString()
        onFieldChange(TextFieldValue(text = text, selection = TextRange(text.length)))
        return
    }

    val lastChar = field.text.lastOrNull()?.toString() ?: ""
    // A non-digit keystroke is ignored, so onFieldChange is not called.
    if (lastChar.toIntOrNull() == null)
        return
    var text = field.text
    text =
        when (value.text.length) {
            0 -> "+7 ($text"
            1 -> text.substring(0 until text.length - 1) + "7 ($lastChar"
            2 -> text.substring(0 until text.length - 1) + " ($lastChar"
            3 -> text.substring(0 until text.length - 1) + "($lastChar"
            6 -> text + ") "
            7 -> text.substring(0 until text.length - 1) + ") $lastChar"
            8 -> text.substring(0 until text.length - 1) + " $lastChar"
            11 -> text + " "
            12 -> text.substring(0 until text.length - 1) + " $lastChar"
            14 -> text + " "
            15 -> text.substring(0 until text.length - 1) + " $lastChar"
            // 18 is the full mask length, so an extra digit reverts to the previous text.
            18 -> value.text
            else -> text
        }

    onFieldChange(
        TextFieldValue(
            text = text,
            selection = TextRange(text.length)
        )
    )
    // Also fires when a digit is rejected at full length; the paste branch never reaches here.
    if (text.length >= 18) {
        onEndEnterPhone()
        keyboardController.hide()
    }
}

/**
 * Input 1 maps to day_7 and 2 to 7 map to day_1 to day_6; anything else gives auto_empty.
 */
fun getDayNameOfWeek(day: Int) : Int {
    return when(day) {
        1 -> R.string.day_7
        2 -> R.string.day_1
        3 -> R.string.day_2
        4 -> R.string.day_3
        5 -> R.string.day_4
        6 -> R.string.day_5
        7 -> R.string.day_6
        else -> R.string.auto_empty
    }
}

/**
 * Months are zero-based here: 0 gives month_1 and 11 gives month_12.
 */
fun getMonthName(month: Int) : Int {
    return when(month) {
        0 -> R.string.month_1
        1 -> R.string.month_2
        2 -> R.string.month_3
        3 -> R.string.month_4
        4 -> R.string.month_5
        5 -> R.string.month_6
        6 -> R.string.month_7
        7 -> R.string.month_8
        8 -> R.string.month_9
        9 -> R.string.month_10
        10 -> R.string.month_11
        11 -> R.string.month_12
        else -> R.string.auto_empty
    }
}

fun getMonthShortName(month: Int) : Int {
    return when(month) {
        0 -> R.string.month_1_short
        1 -> R.string.month_2_short
        2 -> R.string.month_3_short
        3 -> R.string.month_4_short
        4 -> R.string.month_5_short
        5 -> R.string.month_6_short
        6 -> R.string.month_7_short
        7 -> R.string.month_8_short
        8 -> R.string.month_9_short
        9 -> R.string.month_10_short
        10 -> R.string.month_11_short
        11 -> R.string.month_12_short
        else -> R.string.auto_empty
    }
}

/**
 * Turns a zero-based month into 1 to 12, with 0 for out-of-range input.
 */
fun getIntMonth(month: Int) : Int {
    return when(month) {
        0 -> 1
        1 -> 2
        2 -> 3
        3 -> 4
        4 -> 5
        5 -> 6
        6 -> 7
        7 -> 8
        8 -> 9
        9 -> 10
        10 -> 11
        11 -> 12
        else -> 0
    }
}

// Size in sp that ignores the user's system font scale
val Float.nonScaledSp: TextUnit
    @Composable
    get() {
        val density = LocalDensity.current
        // sp is multiplied by fontScale when drawn, so dividing first cancels it: 16f at fontScale
        // 2.0 becomes 8.sp, which draws like 16 at scale 1.
        return (this / density.fontScale).sp
    }

val Int.nonScaledSp: TextUnit
    @Composable
    get() {
        return this.toFloat().nonScaledSp
    }

/**
 * JvmName gives this wrapper its own JVM name.
 */
@Composable
@JvmName("nonScaledSpOf")
fun getNonScaledSp(size: Int) = size.nonScaledSp

@Composable
fun getAdoptFontSize(size: Int) : TextUnit {
    return getAdoptFontSize(size.toFloat())
}

// Shrinks the font on screens with a smaller height
@Composable
fun getAdoptFontSize(size: Float) : TextUnit {
    // Uses screen height in dp: 650 scales 20 to 17.2, 700 to 800 uses 0.91, and heights below 600
    // keep the full size.
    val configuration = LocalConfiguration.current
    val screenWidth = configuration.screenHeightDp
    return when (screenWidth) {
        in 600 until 700 -> (size * 0.86f).nonScaledSp
        in 700..800 -> (size * 0.91f).nonScaledSp
        else -> size.nonScaledSp
    }
}
