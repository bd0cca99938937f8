/*
 * Holds one splash screen entry: a title, a subtitle and an image value.
 */
package ru.gardador.design.data

data class SplashDataItem(
    val title: String,
    val subtitle: String,
    val image: Int,
)
