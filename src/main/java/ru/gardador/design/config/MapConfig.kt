/*
 * Holds map display settings: two visibility flags and the image id for the current user's
 * position marker. Builder starts both flags at false and the image at
 * R.drawable.map_current_user_position. get() returns the instance stored in AppInitializer.info.
 */
package ru.gardador.design.config

import kotlin.jvm.JvmStatic
import ru.gardador.design.R

class MapConfig private constructor(
    val showCurrentUserPosition: Boolean,
    val showAllAddresses: Boolean,
    val currentUserPositionImage: Int
) {
    class Builder {
        private var showAllAddresses: Boolean = false
        private var showCurrentUserPosition: Boolean = false
        private var currentUserPositionImage: Int = R.drawable.map_current_user_position

        fun setShowCurrentUserPosition(showCurrentUserPosition: Boolean): Builder {
            this.showCurrentUserPosition = showCurrentUserPosition
            return this
        }

        fun setShowAllAddresses(showAllAddresses: Boolean): Builder {
            this.showAllAddresses = showAllAddresses
            return this
        }

        fun setCurrentUserPositionImage(currentUserPositionImage: Int): Builder {
            this.currentUserPositionImage = currentUserPositionImage
            return this
        }

        fun build(): MapConfig {
            // Named arguments keep the two Boolean flags bound to the right parameters, since the
            // builder declares them in the opposite order from the constructor.
            return MapConfig(
                showCurrentUserPosition = showCurrentUserPosition,
                showAllAddresses = showAllAddresses,
                currentUserPositionImage = currentUserPositionImage
            )
        }
    }

    companion object {
        @JvmStatic
        fun get(): MapConfig = AppInitializer.info.mapConfig
    }

}
