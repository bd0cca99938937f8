/*
 * Holds the three order-status colors: driver waiting, client waiting and client in car. A chained
 * Builder collects them and build() fixes them in an instance. The setters accept a Compose Color,
 * an ARGB Int or, for two of the colors, a Long. get() returns the instance carried by
 * AppInitializer.getInfo().
 */
package ru.gardador.design.config

import androidx.compose.ui.graphics.Color

class OrderStatusColors private constructor(
    val colorDriverWaiting: Color,
    val colorClientWaiting: Color,
    val colorClientInCar: Color,
) {
    class Builder {
        /**
         * Any color whose setter is never called stays black in the built instance.
         */
        private var colorDriverWaiting = Color.Black
        private var colorClientWaiting = Color.Black
        private var colorClientInCar = Color.Black

        fun setColorDriverWaiting(color: Color) : Builder {
            this.colorDriverWaiting = color

            return this
        }

        fun setColorDriverWaiting(color: Int) : Builder {
            return setColorDriverWaiting(Color(color))
        }

        fun setColorClientWaiting(color: Color) : Builder {
            this.colorClientWaiting = color

            return this
        }

        fun setColorClientWaiting(color: Int) : Builder {
            return setColorClientWaiting(Color(color))
        }

        fun setColorClientInCar(color: Color) : Builder {
            this.colorClientInCar = color

            return this
        }

        fun setColorClientInCar(color: Int) : Builder {
            return setColorClientInCar(Color(color))
        }

        /**
         * Long overloads accept ARGB hex literals such as 0xFFFF0000, which Kotlin types as Long
         * because they exceed Int range; Compose keeps the low 32 bits.
         */
        fun setColorClientWaiting(color: Long) : Builder {
            return setColorClientWaiting(Color(color))
        }

        fun setColorClientInCar(color: Long) : Builder {
            return setColorClientInCar(Color(color))
        }

        fun build() = OrderStatusColors(colorDriverWaiting, colorClientWaiting, colorClientInCar)
    }

    companion object {
        @JvmStatic
        fun get(): OrderStatusColors = AppInitializer.getInfo().orderStatusColors
    }
}
