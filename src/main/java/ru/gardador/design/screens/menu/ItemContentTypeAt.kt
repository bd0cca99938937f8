package ru.gardador.design.screens.menu

/** Maps a lazy list index to the content type of the item at that index. */
public class ItemContentTypeAt<T>(
    private val contentType: Function1<T, Any?>,
    private val items: List<T>,
) : Function1<Int, Any?> {
    /**
     * Index must lie within items, or List.get throws IndexOutOfBoundsException.
     */
    override public operator fun invoke(index: Int): Any? = contentType(items[index])
}
