package ru.gardador.design.screens.menu

/** Maps a lazy list index to the content type of the item at that index. */
public class ItemContentTypeAtIndex<T>(
    private val contentType: Function1<T, Any?>,
    private val items: List<T>,
) : Function1<Int, Any?> {
    /**
     * Same lookup as ItemContentTypeAt; an index outside items throws.
     */
    override public operator fun invoke(index: Int): Any? = contentType(items[index])
}
