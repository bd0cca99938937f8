/*
 * Shows a full-screen overlay while a driver is being searched for, and lets the user cancel the
 * active order. SearchDriver keeps a flag that opens a confirmation dialog. Confirming runs the
 * local cancelOrder helper on the remembered coroutine host, which calls the API and then either
 * resets the sheet and audio state or shows a toast with the error. A one-time effect starts the
 * location counter for the saved fast-search point. The layout stacks a status label,
 * DriverSearch, an optional centre pin and a cancel button.
 */
package ru.gardador.design.screens

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.onEach
import ru.gardador.api.data.CoroutineHost
import ru.gardador.api.handleCatchAndCollect
import ru.gardador.api.interfaces.ToastHost
import ru.gardador.api.prefs.ApiVariables
import ru.gardador.api.utils.modules.ApiUtils
import ru.gardador.design.R
import ru.gardador.design.clickWithoutAnimation
import ru.gardador.design.components.BrandText
import ru.gardador.design.components.DriverSearch
import ru.gardador.design.config.AppInitializer
import ru.gardador.design.enums.AudioState
import ru.gardador.design.enums.BottomSheetEnums
import ru.gardador.design.extensions.rememberApiUtils
import ru.gardador.design.extensions.rememberCoroutineHost
import ru.gardador.design.extensions.rememberToastHost
import ru.gardador.design.models.SearchModel
import ru.gardador.design.prefs.AppVars
import ru.gardador.design.prefs.MapSaves
import ru.gardador.design.prefs.SyncProtoRes
import ru.gardador.design.prefs.UpdateHelpers
import ru.gardador.design.prefs.Variables
import ru.gardador.design.theme.AndroidTheme

/**
 * The opt-in is required by combinedClickable on the cancel button. All order, sheet and map state
 * is read from and posted to shared singletons, not passed in.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun SearchDriver() {
    // This is held with remember, so it survives recomposition but resets to false if the
    // composable leaves composition.
    var showDialogCancelOrder by remember { mutableStateOf(false) }
    val coroutineHost = rememberCoroutineHost()
    val apiUtils = rememberApiUtils()
    val toastHost = rememberToastHost()

    // With a blank active order id there is nothing to cancel on the server, so only the bottom
    // sheet is closed. Otherwise the loading screen is shown before the request. It is hidden in
    // both the onEach block and the block passed to handleCatchAndCollect, so it is also cleared
    // on that second path.
    fun cancelOrder(
        coroutineHost: CoroutineHost,
        apiUtils: ApiUtils,
        toastHost: ToastHost,
    ) {
        coroutineHost.launch {
            if (Variables.getInstance().activeOrderId.isNotBlank()) {
                // postValue may be called from any thread, so the dispatcher that coroutineHost
                // uses does not matter here.
                AppVars.getInstance().SHOW_LOADING_SCREEN.postValue(true)
                apiUtils.cancelOrder(Variables.getInstance().activeOrderId)
                    .onEach {
                        AppVars.getInstance().SHOW_LOADING_SCREEN.postValue(false)
                        if (it.isSuccess) {
                            // If SearchModel.INSTANCE is null, the cache reload is skipped, but
                            // the sheet is still closed and the cancel audio state is still
                            // posted.
                            SearchModel.INSTANCE?.loadFromCache(true)
                            SyncProtoRes.CURRENT_SHEET_STATE.postValue(BottomSheetEnums.None)
                            Variables.getInstance().audioStateLive.postValue(AudioState.CancelOrder)
                        } else {
                            toastHost.show(it.getErrorMessage())
                        }
                    }
                    .handleCatchAndCollect {
                        AppVars.getInstance().SHOW_LOADING_SCREEN.postValue(false)
                    }
            } else {
                SyncProtoRes.CURRENT_SHEET_STATE.postValue(BottomSheetEnums.None)
            }
        }
    }

    // Start the location counter for the fast-search point shortly after the screen appears
    LaunchedEffect(Unit) {
        // With the key Unit, the effect runs once per entry into composition and is not restarted
        // by recomposition. The 200 ms wait comes before the point is read.
        delay(200L)
        val pointToFastSearch = MapSaves.getInstance().pointToFastSearch
        UpdateHelpers.runCounterLocation(pointToFastSearch)
    }

    if (showDialogCancelOrder) {
        // cancelOrder only launches a coroutine. The map move to the user position and the dialog
        // close therefore happen at once, before the server answers, and they happen whether or
        // not the cancel succeeds.
        AlertDialog(
            onDismissRequest = {
                showDialogCancelOrder = false
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        cancelOrder(
                            coroutineHost = coroutineHost,
                            apiUtils = apiUtils,
                            toastHost = toastHost,
                        )
                        MapSaves.getInstance().MAP_FAST_MOVE_GEO_POINT.postValue(ApiVariables.userPosition)
                        showDialogCancelOrder = false
                    },
                    content = {
                        BrandText(text = stringResource(R.string.default_label_search_driver_cancel_order))
                    }
                )
            },
            dismissButton = {
                TextButton(
                    onClick = {
                        showDialogCancelOrder = false
                    },
                    content = {
                        BrandText(text = stringResource(R.string.default_label_close))
                    }
                )
            },
            title = { BrandText(text = stringResource(R.string.default_label_attention)) },
            text = { BrandText(text = stringResource(R.string.default_label_search_driver_description_before_cancel)) }
        )
    }


    // Children of this Box are drawn in order, each above the one before. The 40% black scrim
    // fills the screen, and its empty click handler keeps taps from reaching whatever lies
    // beneath.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.4F))
            .clickWithoutAnimation {
                // Swallow clicks on the overlay
            },
        contentAlignment = Alignment.TopStart
    ) {
        // fillMaxHeight(0.9F) with BottomCenter alignment puts the status label at the bottom of
        // the top 90% of the screen. On a 800 dp tall screen it ends about 80 dp above the bottom
        // edge.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight(0.9F),
            contentAlignment = Alignment.BottomCenter
        ) {
            BrandText(
                text = stringResource(id = R.string.default_status_search_driver),
                color = Color.White
            )
        }

        // DriverSearch is drawn above the status label and scrim but below the pin and cancel
        // button.
        DriverSearch()

        // The column holds 42 + 16 + 5 + 59 = 122 dp and is centred, so its top sits 61 dp above
        // the screen centre. The 5 dp dot spans 58 to 63 dp from that top, which puts its centre
        // within half a dp of the screen centre. Changing the spacer or any piece's height moves
        // this point.
        if (AppInitializer.info.showCurrentFocusSearch) {
            Column(
                modifier = Modifier
                    .fillMaxSize(),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center
            ) {
                // A brand-coloured 42 dp circle with a 12 dp white dot inside forms the pin head.
                // The line and dot below form its stem and tip.
                Box(
                    modifier = Modifier
                        .background(AppInitializer.brandColor, CircleShape)
                        .size(42.dp)
                        .aspectRatio(1F),
                    contentAlignment = Alignment.Center
                ) {
                    Box(
                        modifier = Modifier
                            .size(12.dp)
                            .aspectRatio(1F)
                            .background(Color.White, CircleShape)
                            .clip(CircleShape)
                    )
                }

                Box(
                    modifier = Modifier
                        .width(2.dp)
                        .height(16.dp)
                        .background(Color.Black)
                )

                Box(
                    modifier = Modifier
                        .width(5.dp)
                        .height(5.dp)
                        .background(Color.Black, CircleShape)
                        .clip(CircleShape)
                )

                Spacer(modifier = Modifier.height(59.dp))
            }
        }

        // The cancel button sits top-left with 24 dp padding and a 48 dp round target. Tapping it
        // only sets the flag that shows the confirmation dialog, and it never cancels directly.
        Row(
            modifier = Modifier
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Box(
                modifier = Modifier
                    .padding(24.dp),
                contentAlignment = Alignment.TopStart
            ) {
                Box(
                    modifier = Modifier
                        .size(48.dp)
                        .background(Color.White, CircleShape)
                        .clip(CircleShape)
                        .combinedClickable(
                            onClick = {
                                showDialogCancelOrder = true
                            },
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    Image(
                        imageVector = Icons.Default.Clear,
                        contentDescription = "cancel order",
                        modifier = Modifier
                            .size(24.dp),
                    )
                }
            }
        }
    }
}

/**
 * The preview wraps the real composable in AndroidTheme, so it uses the same singletons and
 * remembered hosts as the running screen.
 */
@Preview
@Composable
fun SearchDriverPreview() {
    AndroidTheme {
        SearchDriver()
    }
}
