/*
 * Provides the content for one row of an address search list. The entry at the given index is
 * drawn with AddressDrawer. Its click handler comes from bottomSheetSearchAddressClick, which
 * receives that same entry plus the keyboard controller, both focus requesters, the rotation state
 * and both text field states held by this object.
 */
package ru.gardador.design.screens.order

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.input.TextFieldValue
import ru.gardador.design.components.AddressDrawer
import ru.gardador.design.data.AddressSearchDataExt
import ru.gardador.design.utils.KeyboardController

/**
 * One instance holds the list and the shared UI state, so it can serve every row. The index must
 * be within the bounds of items, or items[index] throws.
 */
internal class BottomSheetSearchAddressItemContent(private val items: List<AddressSearchDataExt>, private val keyboardController: KeyboardController, private val focusRequesterFrom: FocusRequester, private val focusRequester: FocusRequester, private val rotateDegrees: MutableFloatState, private val textTo: MutableState<TextFieldValue>, private val textFrom: MutableState<TextFieldValue>) {
    // Renders one search result row; the drawer's size parameters keep their defaults.
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The click handler is built on each invocation from items[index], so it acts on the same
        // entry the drawer shows.
        AddressDrawer(
            item = items[index],
            onClick = bottomSheetSearchAddressClick(
                keyboardController = keyboardController,
                data = items[index],
                focusRequesterFrom = focusRequesterFrom,
                focusRequester = focusRequester,
                rotateDegrees = rotateDegrees,
                textTo = textTo,
                textFrom = textFrom
            )
        )
    }
}
