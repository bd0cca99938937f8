/*
 * Maps focus changes of a text field to its divider colour, using the brand colour while focused
 * and light gray otherwise.
 */
package ru.gardador.design.screens.menu.favouriteaddresses

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.graphics.Color
import ru.gardador.design.config.AppInitializer
import ru.gardador.design.theme.COLOR_LIGHT_GRAY

/**
 * Обновляет цвет разделителя в зависимости от фокуса поля.
 */
internal class DividerColorOnFocus(private val dividerNameColor: MutableState<Color>) : (FocusState) -> Unit {

    override fun invoke(focusState: FocusState) {
        // hasFocus is also true when a child of the focus target is focused, unlike isFocused, so
        // nested inputs keep the highlight.
        val color = if (focusState.hasFocus) {
            AppInitializer.brandColor
        } else {
            COLOR_LIGHT_GRAY
        }

        dividerNameColor.value = color
    }
}
