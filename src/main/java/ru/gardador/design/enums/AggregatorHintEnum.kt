/*
 * Defines four constants with no fields: First, Second, Third, then None.
 */
package ru.gardador.design.enums

enum class AggregatorHintEnum {
    First,
    Second,
    Third,
    None
}
