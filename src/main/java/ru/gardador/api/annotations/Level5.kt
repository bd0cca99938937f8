package ru.gardador.api.annotations

/**
 * 5 уровень составляет 1% работы
 * микро оптимизация
 * модифицирование кода
 *
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.BINARY)
annotation class Level5()
