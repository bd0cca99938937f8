/*
 * Four constants with no properties, with None first at ordinal zero.
 */
package ru.gardador.design.enums

enum class OrderStatusString {
    None,
    WaitingDriver,
    WaitingClient,
    ClientInCar,
}
