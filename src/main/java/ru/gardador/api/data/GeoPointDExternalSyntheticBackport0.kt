/*
 * Declares an empty class with no members, state or behaviour.
 */
package ru.gardador.api.data

class `GeoPointD$$ExternalSyntheticBackport0`
