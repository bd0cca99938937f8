/*
 * A single shared no-op click handler, passed as onClick to preview planned-order rows.
 */
package ru.gardador.design.screens.orderhistory

internal object DrawPlannedOrderPreviewEmptyAction : () -> Unit {
    override fun invoke() { }
}
