package ru.gardador.design.screens.orderhistory

// Maps a list index to the key of the item at that index.
class DrawItemOrderHistoryPreviewKeyWrapper(
    private val key: ((item: Any) -> Any),
    private val items: List<Any>,
) : (Int) -> Any {
    /**
     * The index must lie within items, or the lookup throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any = key.invoke(items[index])
}
