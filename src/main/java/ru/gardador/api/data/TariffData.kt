/*
 * Holds one tariff's vehicle class, description, display name and price text.
 */
package ru.gardador.api.data

data class TariffData(
    val classAuto: Int,
    val description: String,
    val displayName: String,
    val priceText: String
)
