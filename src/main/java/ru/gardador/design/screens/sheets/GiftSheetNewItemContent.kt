/*
 * Draws the promo-code input as one full-width outlined text field inside a column. The field
 * reads its text from promocode and its error look from showError, so a change to either state
 * recomposes it. Edits go to a PromocodeChangeHandler built over those same two states, and the
 * trailing icon is built from them too. Cursor and border colors come from the brand color in
 * info, and the Done key runs GiftSheetNewKeyboardAction with the shared keyboard controller.
 */
package ru.gardador.design.screens.sheets

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType

import ru.gardador.design.config.AppConfig
import ru.gardador.design.extensions.DEFAULT_SELECTION_FIELD_COLORS
import ru.gardador.design.extensions.clearFocusOnKeyboardDismiss
import ru.gardador.design.theme.DEFAULT_FONTS
import ru.gardador.design.utils.KeyboardController

/**
 * State is passed in rather than created here, so values last across recompositions as long as the
 * caller keeps the same instances.
 */
internal class GiftSheetNewItemContent(
    private val showError: MutableState<Boolean>,
    private val promocode: MutableState<String>,
    private val info: MutableState<AppConfig>,
    private val keyboardController: KeyboardController,
) {

    /**
     * Opting in lets the body call Material3 members marked experimental without a compiler error.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    operator fun invoke(
        lazyItemScope: LazyItemScope,
    ) {
        // Modifier adds no size, so the column wraps the field, which fills whatever width the
        // parent allows.
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Border and cursor colors are read from info.value on each recomposition, so
            // assigning a new AppConfig recolors the field. While isError is true, the fixed error
            // border and container colors apply instead.
            OutlinedTextField(
                value = promocode.value,
                // The change handler is recreated only when the backing states change
                onValueChange = remember(showError, promocode) {
                    PromocodeChangeHandler(showError, promocode)
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .clearFocusOnKeyboardDismiss(),
                textStyle = TextStyle(
                    fontFamily = DEFAULT_FONTS,
                ),
                placeholder = { GiftSheetNewPlaceholder() },
                trailingIcon = GiftSheetNewTrailingIcon(showError, promocode),
                colors = OutlinedTextFieldDefaults.colors(
                    errorContainerColor = Color(0xFFFCF5EF),
                    cursorColor = info.value.uiConfig.brandColor,
                    focusedBorderColor = info.value.uiConfig.brandColor,
                    unfocusedBorderColor = info.value.uiConfig.brandColor,
                    disabledBorderColor = info.value.uiConfig.brandColor,
                    selectionColors = DEFAULT_SELECTION_FIELD_COLORS,
                    errorBorderColor = Color(0xFFE9686E)
                ),
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Text,
                    imeAction = ImeAction.Done
                ),
                keyboardActions = KeyboardActions(GiftSheetNewKeyboardAction(keyboardController)),
                isError = showError.value,
            )
        }
    }
}
