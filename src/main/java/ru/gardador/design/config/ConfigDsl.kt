/*
 * Provides a lambda-with-receiver DSL over AppConfig.Builder. appConfig runs the whole block on a
 * new builder and then builds it. Each section function makes a fresh sub-builder, applies its
 * block, builds the result and hands it to setInfo. Because apply runs at once, sections are built
 * in the order they are written, all before AppConfig's build() runs.
 */
package ru.gardador.design.config

fun appConfig(block: AppConfig.Builder.() -> Unit): AppConfig =
    AppConfig.Builder().apply(block).build()

/**
 * Each section returns the same AppConfig.Builder, so calls can also be chained. Kotlin picks the
 * setInfo overload from the type of the built object.
 */
fun AppConfig.Builder.uiConfig(block: UiConfig.Builder.() -> Unit): AppConfig.Builder {
    setInfo(UiConfig.Builder().apply(block).build())
    return this
}

fun AppConfig.Builder.splashContent(block: SplashInfo.Builder.() -> Unit): AppConfig.Builder {
    setInfo(SplashInfo.Builder().apply(block).build())
    return this
}

fun AppConfig.Builder.welcomeContent(block: WelcomeScreenInfo.Builder.() -> Unit): AppConfig.Builder {
    setInfo(WelcomeScreenInfo.Builder().apply(block).build())
    return this
}

fun AppConfig.Builder.apiInfo(block: ApiInfo.Builder.() -> Unit): AppConfig.Builder {
    setInfo(ApiInfo.Builder().apply(block).build())
    return this
}

fun AppConfig.Builder.carConfig(block: CarConfig.Builder.() -> Unit): AppConfig.Builder {
    setInfo(CarConfig.Builder().apply(block).build())
    return this
}

fun AppConfig.Builder.mapDriverCarConfig(block: MapDriverCarConfig.Builder.() -> Unit): AppConfig.Builder {
    setInfo(MapDriverCarConfig.Builder().apply(block).build())
    return this
}

fun AppConfig.Builder.orderStatusColors(block: OrderStatusColors.Builder.() -> Unit): AppConfig.Builder {
    setInfo(OrderStatusColors.Builder().apply(block).build())
    return this
}

fun AppConfig.Builder.mapConfig(block: MapConfig.Builder.() -> Unit): AppConfig.Builder {
    setInfo(MapConfig.Builder().apply(block).build())
    return this
}

fun AppConfig.Builder.noConnection(block: NoConnectionConfig.Builder.() -> Unit): AppConfig.Builder {
    setInfo(NoConnectionConfig.Builder().apply(block).build())
    return this
}
