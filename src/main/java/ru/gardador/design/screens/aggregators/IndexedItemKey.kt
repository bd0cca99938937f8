/*
 * Turns a key function of index and item into a function of the index alone by looking the item up
 * in the list; indexes outside the list throw.
 */
package ru.gardador.design.screens.aggregators

class IndexedItemKey(
    private val key: ((index: Int, item: Any?) -> Any?),
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(index, items[index])
    }
}
