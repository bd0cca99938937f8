package ru.gardador.api.annotations

/**
 * 4 уровень составляет 1% работы
 * Исключения
 * Тесты
 *
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.BINARY)
annotation class Level4()
