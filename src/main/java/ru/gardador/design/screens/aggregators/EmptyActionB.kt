/*
 * This is a second do-nothing callback, with the same behaviour as EmptyActionA.
 */
package ru.gardador.design.screens.aggregators

internal object EmptyActionB : () -> Unit {
    override fun invoke() {}
}
