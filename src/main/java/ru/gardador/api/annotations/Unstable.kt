package ru.gardador.api.annotations

/**
 * Api is unstable
 * @property message description
 */
@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.BINARY)
annotation class Unstable(val message:String = "Unstable")
