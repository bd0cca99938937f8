package ru.gardador.design.screens.menu

/** Maps a lazy list index to the key of the item at that index. */
public class ItemKeyAtIndex<T>(
    private val key: Function1<T, Any>,
    private val items: List<T>,
) : Function1<Int, Any> {
    /**
     * Unlike ItemKeyAt, the key lambda here must return a non-null value.
     */
    override public operator fun invoke(index: Int): Any = key(items[index])
}
