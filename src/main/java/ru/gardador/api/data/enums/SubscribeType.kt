/*
 * Subscription tier constants with no codes beyond their names and ordinals.
 */
package ru.gardador.api.data.enums

enum class SubscribeType{
    None,
    Lite,
    Basic,
    Premium
}
