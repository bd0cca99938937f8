package ru.gardador.api.annotations

/**
 * 3 уровень составляет 3% работы
 * Javadoc Документация
 * Мелкие улучшения
 *
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.BINARY)
annotation class Level3()
