/*
 * Opaque ARGB colour constants (alpha byte 0xFF) shared by the design module. Theme.kt builds its
 * Material light scheme from PurpleGrey40 and Pink40, and the Colors object re-exposes two greys
 * under other names.
 */
package ru.gardador.design.theme

import androidx.compose.ui.graphics.Color

/**
 * Used as the secondary and tertiary roles of the light colour scheme in Theme.kt, so changing
 * them changes Material components app-wide.
 */
val PurpleGrey40 = Color(0xFF625b71)
val Pink40 = Color(0xFF7D5260)

val COLOR_BLACK = Color(0xFF333333) // черный
val COLOR_GRAY = Color(0xFF828282)
val COLOR_GRAY_2 = Color(0xFFBDBDBD)
val COLOR_GRAY_3 = Color(0xFF4F4F4F)
val COLOR_GRAY_4 = Color(0xFFF2F2F2) // светло-серый
val COLOR_GRAY_5 = Color(0xFFB2B2B2) // серый
val COLOR_GRAY_6 = Color(0xFFEEEEEE)
val COLOR_GRAY_7 = Color(0xFFF8F8F8)

val COLOR_GRAY_8 = Color(0xFF757575)

val COLOR_LIGHT_GRAY = Color(0xFFE0E0E0)
val COLOR_YELLOW = Color(0xFFF2C94C)
val COLOR_RED = Color(0xFFEB5757)

val COLOR_ADDRESS_ERROR = Color(0xFFFC9000)

val COLOR_ACS_GARDADOR = Color(0xFF219653)

val ERROR_COLOR: Color = Color(0xFFE95956)

val SUCCESS_LOADED_FILE_SUPPORT: Color = Color(0xFF008000);

val AGGREGATOR_GRADIENT_TOP_COLOR = Color(0xFFFFF6BC)
val AGGREGATOR_GRADIENT_BOTTOM_COLOR = Color(0xFFFFEF85)

val NO_CONNECTION_ERROR_COLOR: Color = Color(0xFFE77386)

val BACKGROUND_CIRCLE_ADD_ORDER_HISTORY = Color(0xFF2D93E7)

val COLOR_ORDER_OLD_PRICE: Color = Color(0xffff0000)
val COLOR_ANOTHER_ORDER_BACKGROUND = Color(0xFFDFDFDF)

/** Named colours of the payment screens. */
object Colors {
    val TextGray = COLOR_GRAY
    val SelectedBtnDark = COLOR_GRAY_3
}
