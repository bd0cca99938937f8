package ru.gardador.design.data

import androidx.compose.runtime.Composable

data class DialogLevelInfo(
    var canShowDialog: Boolean = false,
    var canShowBackground: Boolean = true,
    var dialog: (@Composable() () -> Unit)? = null,
) {
    /**
     * Prints only the two flags and leaves out the dialog lambda.
     */
    override fun toString(): String {
        return "DialogLevelInfo(canShowDialog=$canShowDialog, canShowBackground=$canShowBackground)"
    }
}
