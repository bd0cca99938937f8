/*
 * Renders one lazy-list item that crossfades between two contents according to isShowPromocode.
 * The class holds no logic of its own: it forwards the caller's states and services to
 * GiftSheetVisibleContent or GiftSheetHiddenContent, so whoever flips the flag decides which one
 * appears.
 */
package ru.gardador.design.screens.sheets

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import android.content.Context

import ru.gardador.api.data.CoroutineHost
import ru.gardador.api.interfaces.ToastHost
import ru.gardador.api.utils.modules.ApiUtils
import ru.gardador.api.utils.modules.SettingUtils

/**
 * The MutableState holders belong to the caller, so any change to them is shared with it.
 */
internal class GiftSheetItem(
    private val isShowPromocode: MutableState<Boolean>,
    private val appSettings: SettingUtils,
    private val context: Context,
    private val focusRequester: FocusRequester,
    private val promocode: MutableState<String>,
    private val isLoading: MutableState<Boolean>,
    private val toastHost: ToastHost,
    private val coroutineHost: CoroutineHost,
    private val apiUtils: ApiUtils,
    private val dialogTitle: MutableState<String>,
    private val dialogMessage: MutableState<String>,
    private val showDialog: MutableState<Boolean>
) {
    /**
     * Reading isShowPromocode.value here makes the item recompose whenever the flag changes.
     */
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // Both children sit in the same top-start corner, so during a switch they overlap and
        // crossfade instead of stacking.
        Box(
            Modifier,
            Alignment.TopStart,
        ) {
            // Fades in from alpha 0 over 300 ms with no delay, and fades out the same way; the
            // content object is rebuilt on every recomposition.
            AnimatedVisibility(
                isShowPromocode.value,
                enter = fadeIn(
                    tween(
                        (300), 0
                    ),
                    initialAlpha = 0f
                ),
                exit = fadeOut(
                    tween(
                        (300), 0
                    ),
                    0f
                ),
                content = GiftSheetVisibleContent(itemScope, appSettings, context),
            )

            // The negated condition makes this the complement of the block above. At rest only one
            // is visible, and for 300 ms after a toggle both are composed.
            AnimatedVisibility(
                !isShowPromocode.value,
                enter = fadeIn(
                    tween(
                        (300), 0
                    ),
                    initialAlpha = 0f
                ),
                exit = fadeOut(
                    tween(
                        (300), 0
                    ),
                    0f
                ),
                content = GiftSheetHiddenContent(
                    focusRequester,
                    promocode,
                    isLoading,
                    toastHost,
                    coroutineHost,
                    apiUtils,
                    dialogTitle,
                    dialogMessage,
                    showDialog
                ),
            )
        }
    }
}
