/*
 * Draws a Material 3 button with an optional 16 dp start icon, a main label and a smaller second
 * label beneath it, and shows a progress spinner instead of that content while loading. Each
 * visual setting passes through two layers of parameters: the documented names supply the defaults
 * of the alias names, and the body reads only the alias names. The corner radius comes from the
 * caller or, when none is given, from calculateShapeRadius reading the app config. Three previews
 * render the button with an icon, with a subtitle, and loading.
 */
package ru.gardador.design.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import ru.gardador.design.R
import ru.gardador.design.config.AppConfig
import ru.gardador.design.config.AppInitializer
import ru.gardador.design.theme.ERROR_COLOR

/**
 * Кастомнизированная кнопка
 *
 * @param text Текст кнопки
 * @param subText Дополнительный текст, расположенный под основным
 * @param minHeight Минимальная высота кнопки
 * @param textSize Размер основного текста
 * @param subTextSize Размер дополнительного текста
 * @param isLoading Флаг отвечает за состояние загрузки
 * @param hasError Флаг ошибки. При его значении будет изменен цвет кнопки
 * @param errorColor Цвет ошибки
 * @param contentPadding Отступ контента кнопки от её границ
 * @param config Конфигурация приложени
 * @param brandColor Цвет кнопки
 * @param textColor Цвет текста кнопки
 * @param elevationDp Высота тени кнопки
 */
@Composable
fun BrandButton(
    text: String,
    onClick: () -> Unit = {},
    modifier: Modifier = Modifier,
    startIcon: Painter? = null,
    subText: String = "",
    minHeight: Dp = 56.dp,
    textSize: Int = 18,
    subTextSize: Int = 12,
    isLoading: Boolean = false,
    hasError: Boolean = false,
    errorColor: Color = ERROR_COLOR,
    contentPadding: PaddingValues = ButtonDefaults.ContentPadding,
    config: AppConfig = AppInitializer.info,
    brandColor: Color = config.uiConfig.brandColor,
    textColor: Color = config.uiConfig.textColor,
    elevationDp: Dp = 4.dp,
    radius: Dp? = null,
    // the same parameters under the names other callers use; loadingBlocked hides the spinner
    icon: Painter? = startIcon,
    height: Dp = minHeight,
    fontSize: Int = textSize,
    loading: Boolean = isLoading,
    loadingBlocked: Boolean = false,
    paddingValues: PaddingValues = contentPadding,
    appConfig: AppConfig = config,
    color: Color = brandColor,
    backgroundColor: Color = color,
    contentColor: Color = textColor,
    elevation: Dp = elevationDp,
    cornerRadius: Dp? = radius,
    customAction: () -> Unit = onClick,
) {
    // Effective loading state: isLoading = true with loadingBlocked left false gives a spinner and
    // a disabled button. Since only the alias is read, a value passed to loading wins over one
    // passed to isLoading.
    val isLoading = loading && !loadingBlocked
    // Remembered with the radius and config as keys, so later changes to either reshape the button.
    val r = remember(cornerRadius, appConfig) { mutableStateOf(cornerRadius ?: calculateShapeRadius(appConfig)) }
    val buttonElevation = ButtonDefaults.buttonElevation(
        defaultElevation = elevation
    )
    // Enabled and disabled container colors are the same, so the button keeps its brand or error
    // fill while disabled during loading instead of taking the default disabled tint. hasError
    // overrides both.
    val buttonColors = ButtonDefaults.buttonColors(
        containerColor = if (hasError) errorColor else backgroundColor,
        disabledContainerColor = if (hasError) errorColor else backgroundColor
    )

    // Clicks are ignored while loading: the button is disabled, and the lambda also checks the
    // flag. heightIn sets only a minimum, so a subtitle line can make the button taller than
    // height.
    Button(
        onClick = { if (!isLoading) customAction() },
        modifier = modifier.heightIn(min = height),
        enabled = !isLoading,
        shape = RoundedCornerShape(r.value),
        colors = buttonColors,
        elevation = buttonElevation,
        contentPadding = paddingValues,
    ) {
        // Horizontal centering places the subtitle under the middle of the icon and label row.
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            if (isLoading) {
                CircularProgressIndicator(color = contentColor)
            } else {
                // When given, the icon sits 8 dp before the label and is vertically centered with
                // it.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    if (icon != null) {
                        Image(
                            painter = icon,
                            contentDescription = "start button icon",
                            modifier = Modifier.size(16.dp)
                        )

                        Spacer(Modifier.width(8.dp))
                    }

                    BrandText(
                        text = text,
                        color = contentColor,
                        fontSize = fontSize
                    )
                }
                // A blank subtitle, whether the empty default or only spaces, adds no second line.
                if (subText.isNotBlank()) {
                    BrandText(
                        text = subText,
                        color = contentColor,
                        fontSize = subTextSize
                    )
                }
            }
        }
    }
}

/**
 * Picks the fallback corner radius by an exact float comparison: buttonCornerSize 30.0f gives 12
 * dp, and any other value, such as 30.5f or 20f, gives 10 dp.
 */
private fun calculateShapeRadius(config: AppConfig): Dp {
    val r = if (config.uiConfig.buttonCornerSize == 30.0f) {
        12.dp
    } else {
        10.dp
    }

    return r
}

/**
 * Preview with a start icon and an empty subtitle, which keeps the single-line layout.
 */
@AppPreview
@Composable
fun BrandButtonPreview() {
    Box(
        Modifier
            .background(Color.White)
            .fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        BrandButton(
            text = "Some text",
            onClick = {},
            startIcon = painterResource(R.drawable.user_help),
            subText = "",
        )
    }
}

/**
 * Preview showing the second, smaller label under the main text.
 */
@AppPreview
@Composable
fun BrandButtonSubtitlePreview() {
    Box(
        Modifier
            .background(Color.White)
            .fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        BrandButton(text = "Some text", onClick = {}, subText = "some subtext")
    }
}

/**
 * Preview of the loading state, where the spinner replaces both labels and is drawn in the text
 * color.
 */
@AppPreview
@Composable
fun BrandButtonLoadingPreview() {
    Box(
        Modifier
            .background(Color.White)
            .fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        BrandButton(text = "Loading text...", onClick = {}, isLoading = true)
    }
}
