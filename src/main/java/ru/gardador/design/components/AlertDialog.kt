/*
 * Shows a Material 3 alert dialog whose visibility is driven by a shared Boolean state that the
 * caller reads to decide whether to compose it, as the preview does. By default, tapping outside
 * or either button sets that state to false, closing the dialog. With overrideController set, the
 * state is left alone and the caller must close the dialog through the callbacks.
 */
package ru.gardador.design.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview

/**
 * onClickOut runs only when overrideController is true; otherwise an outside tap just clears the
 * controller. Buttons clear the controller before running their callback.
 */
@Composable
fun AlertDialog(
    controller: MutableState<Boolean>,
    title: String = "",
    buttonsTextColor: Color = Color.Black,
    message: String,
    onClickConfirm: () -> Unit,
    onClickDismiss: () -> Unit = {},
    overrideController:Boolean = false,
    onClickOut : () -> Unit = {},
    confirmButtonText: String,
    dismissButtonText: String = "",
) {
    // The dismiss button is drawn only when dismissButtonText is not blank, so the default ""
    // gives a confirm-only dialog.
    AlertDialog(
        onDismissRequest = { if(overrideController){onClickOut()} else{controller.value = false } },
        confirmButton = {
            TextButton(
                onClick = {
                    if(!overrideController){controller.value = false};
                    onClickConfirm();
                }
            )
            {
                BrandText(text = confirmButtonText, color = buttonsTextColor)
            }
        },
        dismissButton =
        {
            if (dismissButtonText.isNotBlank())
                TextButton(
                    onClick = {
                        if(!overrideController){controller.value = false};
                        onClickDismiss()
                    }
                )
                {
                    BrandText(text = dismissButtonText, color = buttonsTextColor,)
                }
        },
        title = { BrandText(text = title, fontSize = 22) },
        text = { BrandText(text = message, fontSize = 16) },
    )
}

@Preview
@Composable
fun AlertDialogPreview() {
    // remember keeps the flag across recompositions; it starts false, so the dialog appears only
    // after the button is pressed.
    val showDialog = remember { mutableStateOf(false) }
    if (showDialog.value) {
        AlertDialog(
            controller = showDialog,
            title = "Some title",
            message = "Some message",
            onClickConfirm = {},
            confirmButtonText = "Ok"
        )
    }

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Setting the flag to true recomposes and shows the dialog; pressing Ok or tapping outside
        // sets it back to false.
        BrandButton(
            text = "Open dialog",
            onClick = {
                showDialog.value = true
            }
        )
    }
}
