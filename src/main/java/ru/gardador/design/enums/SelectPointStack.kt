/*
 * Four fieldless constants, with None first and three names starting with From.
 */
package ru.gardador.design.enums

enum class SelectPointStack {
    None,
    FromFavouriteAddress,
    FromSearchAddress,
    FromMultiAddress,
}
