/*
 * Renders a centred test button that shows a fixed toast through the remembered toast host. The
 * same box presents the shared toast message over the button.
 */
package ru.gardador.design.activities

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import ru.gardador.api.data.ToastHostFactory
import ru.gardador.design.components.ToastPresenter
import ru.gardador.design.extensions.rememberToastHost

/** A floating button that shows a toast through the app's toast host, to try the toasts out. */
@Composable
fun FloatingButton() {
    val toastHost = rememberToastHost()
    // The shown text is read from the shared TOAST_MESSAGE, not from toastHost, and starts empty.
    val message by ToastHostFactory.TOAST_MESSAGE.observeAsState("")
    Box(Modifier.fillMaxSize()) {
        FloatingActionButton(onClick = { toastHost.show("Проверка уведомления") }, modifier = Modifier.align(Alignment.Center)) {
            Icon(Icons.Filled.Add, contentDescription = "Показать уведомление")
        }
        // It is the last child of the Box, so the toast draws over the button.
        ToastPresenter(message)
    }
}
