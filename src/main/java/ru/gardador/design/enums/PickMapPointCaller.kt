/*
 * Four fieldless constants, with None first, then three address-named values.
 */
package ru.gardador.design.enums

enum class PickMapPointCaller {
    None,
    FromAddress,
    ToAddress,
    NewToAddress,
}
