package ru.gardador.api.data.api.address

/**
 * Result of adding or updating a favourite address. Callers read only the envelope's status, so
 * no field of it is kept.
 */
class FavouriteAddressResult
