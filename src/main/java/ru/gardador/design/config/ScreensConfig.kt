/*
 * Carries the comment hint list color and its item color, set through a chained Builder and read
 * back through get() from AppInitializer.getInfo().
 */
package ru.gardador.design.config

import androidx.compose.ui.graphics.Color
import ru.gardador.design.theme.COLOR_YELLOW

class ScreensConfig private constructor(
    val colorCommentHintList: Color = COLOR_YELLOW,
    val colorCommentHintListItem: Color = Color.White,
) {
    class Builder {
        private var useOnlyPageEnterPromo = false
        /**
         * Unset colors fall back to COLOR_YELLOW for the list and white for its items, matching
         * the constructor defaults.
         */
        private var colorCommentHintList = COLOR_YELLOW
        private var colorCommentHintListItem = Color.White

        /**
         * Long overloads wrap the value in Color and delegate to the Color setters, so both paths
         * store the same field.
         */
        fun setColorCommentHintList(color: Long) : Builder {
            return setColorCommentHintList(Color(color))
        }

        fun setColorCommentHintListItem(color: Long) : Builder {
            return setColorCommentHintListItem(Color(color))
        }

        fun setColorCommentHintList(color: Color) : Builder {
            this.colorCommentHintList = color

            return this
        }
        fun setColorCommentHintListItem(color: Color) : Builder {
            this.colorCommentHintListItem = color

            return this
        }

        fun build() = ScreensConfig(colorCommentHintList, colorCommentHintListItem)
    }

    companion object {
        @JvmStatic
        fun get(): ScreensConfig = AppInitializer.getInfo().screensConfig
    }
}
