/*
 * Holds mutable state for one dialog level: whether the dialog and its background show, and which
 * composable draws the dialog.
 */
package ru.gardador.design.data

import androidx.compose.runtime.Composable

/**
 * usePixelBackground, useHalfBackground and composable are canShowDialog, canShowBackground and
 * dialog under the names processSheet uses; the constructor and copy take either.
 */
class DialogLevelInfo(
    canShowDialog: Boolean = false,
    canShowBackground: Boolean = true,
    dialog: (@Composable() () -> Unit)? = null,
    usePixelBackground: Boolean = canShowDialog,
    useHalfBackground: Boolean = canShowBackground,
    composable: (@Composable() () -> Unit)? = dialog,
) {
    /**
     * The second set of names takes precedence: passing only canShowDialog = true gives
     * usePixelBackground, and so this field, true, but passing usePixelBackground = false as well
     * leaves it false.
     */
    var canShowDialog: Boolean = usePixelBackground
    var canShowBackground: Boolean = useHalfBackground
    var dialog: (@Composable() () -> Unit)? = composable

    /**
     * Each default reads the current field, so copy(canShowBackground = false) keeps canShowDialog
     * and dialog and only turns the background off.
     */
    fun copy(
        canShowDialog: Boolean = this.canShowDialog,
        canShowBackground: Boolean = this.canShowBackground,
        dialog: (@Composable() () -> Unit)? = this.dialog,
        usePixelBackground: Boolean = canShowDialog,
        useHalfBackground: Boolean = canShowBackground,
        composable: (@Composable() () -> Unit)? = dialog,
    ) = DialogLevelInfo(usePixelBackground = usePixelBackground, useHalfBackground = useHalfBackground, composable = composable)

    /**
     * The dialog lambda is left out of the text.
     */
    override fun toString(): String {
        return "DialogLevelInfo(canShowDialog=$canShowDialog, canShowBackground=$canShowBackground)"
    }
}
