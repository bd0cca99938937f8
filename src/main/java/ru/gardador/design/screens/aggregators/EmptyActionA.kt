/*
 * This is a do-nothing callback for places that need a parameterless action.
 */
package ru.gardador.design.screens.aggregators

internal object EmptyActionA : () -> Unit {
    override fun invoke() {}
}
