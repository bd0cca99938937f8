/*
 * Declares a function-only marker annotation kept in class files but hidden from reflection.
 */
package ru.gardador.api.annotations

@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.BINARY)
@Suppress("unused")
annotation class DslBuilder
