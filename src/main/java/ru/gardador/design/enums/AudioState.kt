/*
 * Declares four fieldless constants, with None listed first at ordinal zero.
 */
package ru.gardador.design.enums

enum class AudioState {
    None,
    CancelOrder,
    DriverFound,
    DriverWait,
}
