package ru.gardador.design.screens.core

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import ru.gardador.design.prefs.AppVars
import ru.gardador.design.prefs.Variables

/**
 * Sheet WebView: opens Variables.urlToOpen (the add-card page) inside the sheet. AppVars.getClient
 * returns to BACK_STACK once the page reports success.
 */
@Composable
fun WebView() {
    val isLoading by Variables.instance.WEB_PAGE_IS_LOADING.observeAsState(false)
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height((LocalConfiguration.current.screenHeightDp * 0.9f).dp),
        contentAlignment = Alignment.Center
    ) {
        AndroidView(
            modifier = Modifier.fillMaxSize(),
            factory = { context ->
                android.webkit.WebView(context).apply {
                    webViewClient = AppVars.getClient()
                    settings.javaScriptEnabled = true
                    loadUrl(Variables.instance.urlToOpen)
                }
            }
        )
        if (isLoading) CircularProgressIndicator()
    }
}
