package ru.gardador.design.screens.orderhistory

// Maps a list index to the content type of the item at that index.
class DrawItemOrderHistoryPreviewContentTypeWrapper(
    private val contentType: ((Any?) -> Any?),
    private val items: List<Any?>,
) : (Int) -> Any? {

    /**
     * Null items reach contentType unchanged, so it must accept null.
     */
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])

}
