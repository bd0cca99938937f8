/*
 * Carries general UI settings, set through a chained Builder and read through get() from
 * AppInitializer.getInfo(). These are the button corner size, the text and brand colors, and
 * whether banners may be shown.
 */
package ru.gardador.design.config

import androidx.compose.ui.graphics.Color
import com.google.errorprone.annotations.Immutable

@Immutable
class UiConfig private constructor(
    var buttonCornerSize: Float,
    val textColor: Color,
    val brandColor: Color,
    val canShowBanners: Boolean
) {
    @Immutable
    class Builder() {
        private var canShowBanners: Boolean = false
        /**
         * Defaults used when a setter is never called: corner size 30f, a green brand color, black
         * text and banners off.
         */
        private var buttonCornerSize: Float = 30f
        private var brandColor = Color.Green
        private var textColor = Color.Black

        fun setCanShowBanners(canShowBanners: Boolean): Builder {
            this.canShowBanners = canShowBanners

            return this
        }

        fun setButtonCornerSize(buttonCornerSize: Float): Builder {
            this.buttonCornerSize = buttonCornerSize

            return this
        }

        /**
         * The Int is read as a packed ARGB value, so 0xFF000000.toInt() yields opaque black.
         */
        fun setTextColor(textColor: Int): Builder {
            this.textColor = Color(textColor)

            return this
        }

        fun setBrandColor(buttonColor: Int): Builder {
            this.brandColor = Color(buttonColor)

            return this
        }

        fun build() = UiConfig(
            buttonCornerSize = buttonCornerSize,
            textColor = textColor,
            brandColor = brandColor,
            canShowBanners = canShowBanners
        )
    }

    companion object {
        @JvmStatic
        fun get(): UiConfig = AppInitializer.getInfo().uiConfig
    }
}
