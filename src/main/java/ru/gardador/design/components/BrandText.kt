package ru.gardador.design.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import ru.gardador.design.theme.COLOR_BLACK
import ru.gardador.design.theme.DEFAULT_FONTS

/**
 * Text in the app's font. [text] is a String or an AnnotatedString; sizes are in sp.
 * textColor/fontColor, size/textSize and weight are the same parameters under the names some
 * callers use.
 */
@Composable
fun BrandText(
    text: CharSequence,
    modifier: Modifier = Modifier,
    color: Color = COLOR_BLACK,
    fontSize: Int = 16,
    fontWeight: FontWeight? = null,
    textAlign: TextAlign? = null,
    maxLines: Int = Int.MAX_VALUE,
    overflow: TextOverflow = TextOverflow.Clip,
    style: TextStyle = TextStyle.Default,
    textDecoration: TextDecoration? = null,
    lineHeight: TextUnit = TextUnit.Unspecified,
    textColor: Color = color,
    fontColor: Color = textColor,
    size: Int = fontSize,
    textSize: Int = size,
    weight: FontWeight? = fontWeight,
) {
    Text(
        text = text as? AnnotatedString ?: AnnotatedString(text.toString()),
        modifier = modifier,
        color = fontColor,
        fontSize = textSize.sp,
        fontWeight = weight,
        fontFamily = DEFAULT_FONTS,
        textDecoration = textDecoration,
        textAlign = textAlign,
        lineHeight = lineHeight,
        overflow = overflow,
        maxLines = maxLines,
        style = style,
    )
}

/** The same text with its size given as a TextUnit. */
@Composable
fun BrandText(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = COLOR_BLACK,
    fontSize: TextUnit,
    fontWeight: FontWeight? = null,
) = BrandText(text, modifier, color, fontSize.value.toInt(), fontWeight)
