/*
 * Carries one module-internal flag, false unless set through the Builder, read via get() from the
 * config held by AppInitializer.
 */
package ru.gardador.design.config

class CacheConfig private constructor(
    internal val useCachedOrder: Boolean
) {

    class Builder {
        private var useCachedOrder: Boolean = false

        fun build() = CacheConfig(
            useCachedOrder = useCachedOrder
        )

        fun setUseCachedOrder(useCachedOrder: Boolean) = this.apply { this.useCachedOrder = useCachedOrder }
    }

    companion object {

        @JvmStatic
        fun get() : CacheConfig = AppInitializer.getInfo().cacheConfig
    }
}
