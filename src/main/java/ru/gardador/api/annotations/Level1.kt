package ru.gardador.api.annotations

/**
 * 1 уровень составляет 90% работы
 * Визуальное описание
 * Основное поведение
 *
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.BINARY)
annotation class Level1()
