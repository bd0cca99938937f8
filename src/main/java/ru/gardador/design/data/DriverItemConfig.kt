/*
 * Pairs a delay with new text; the empty constructor gives a delay of 1 and empty text.
 */
package ru.gardador.design.data

data class DriverItemConfig(
    val delay: Long,
    val newText: String,
){
    constructor() : this(1, "")
}
