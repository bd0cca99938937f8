package ru.gardador.design.activities

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import ru.gardador.design.extensions.rememberToastHost

/** A floating button that shows a toast, to try the toasts out. */
@Composable
fun FloatingButton() {
    val toastHost = rememberToastHost()
    FloatingActionButton(onClick = { toastHost.show("Toast") }) {
        Icon(Icons.Filled.Add, contentDescription = "show toast")
    }
}
