package ru.gardador.api.annotations

/**
 * 2 уровень составляет 5% работы
 * Таймеры
 * Анимация
 * Механизмы безопасности
 *
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.BINARY)
annotation class Level2()
