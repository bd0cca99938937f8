/*
 * Shared UI sizes, colours, dialog height fractions, timing values and distance thresholds used
 * across the design module. Most are compile-time constants, but the Dp values, the Color and the
 * animation durations are computed when the object is first initialised.
 */
package ru.gardador.design.prefs

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import kotlin.math.roundToInt

object Constants {


    val DEFAULT_DIALOG_BACKGROUND_COLOR = Color.Black.copy(.7f)

    val DEFAULT_MAP_ITEM_SIZE = 46.dp
    val ICON_CLEAR_FIELD_SIZE = 16.dp

    const val MAX_PERCENT_DIALOG_HEIGHT = 1F
    const val MAX_PERCENT_DIALOG_PAYMENT_HEIGHT = 0.65F
    const val MAX_PERCENT_DIALOG_SETTING_HEIGHT = 0.60F
    val DEFAULT_DIALOG_START_PADDING = 24.dp
    val DEFAULT_ICON_GO_SIZE = 14.dp

    const val DEFAULT_SYNC_DELAY = 5000L

    const val DEFAULT_DIALOG_TITLE_SIZE = 24

    private const val TIME_EXP_CLEAR_MINUTES = 15L

    val AUTO_DRAWER_IMAGE_SIZE = 40.dp
    val AUTO_DRAWER_MIN_WIDTH = 80.dp

    const val DEFAULT_CAR_ANIMATION_TIME = 3000L

    /**
     * 1000 * 60 * 15 gives 900000 milliseconds.
     */
    const val TIME_EXP_CLEAR_MILLIS: Long = 1000 * 60 * TIME_EXP_CLEAR_MINUTES

    const val DB_FAST_POINT_DISTANCE = 5.0

    const val SHOW_CURRENT_BUTTON_NAV_DISTANCE = 80.0

    const val LOCATION_FRACTION = 2.0

    private const val ANIMATION_FRACTION = 1F
    /**
     * Both durations scale with ANIMATION_FRACTION: at 1F they are 300 and 250 ms, and at 0.5F
     * they would round to 150 and 125 ms.
     */
    val DEFAULT_ENTER_ANIMATION_DURATION = (300F * ANIMATION_FRACTION).roundToInt()
    val DEFAULT_EXIT_ANIMATION_DURATION = (250F * ANIMATION_FRACTION).roundToInt()
}
