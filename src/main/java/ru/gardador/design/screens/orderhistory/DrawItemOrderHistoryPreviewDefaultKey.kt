package ru.gardador.design.screens.orderhistory

// Default content type for the preview list items: no content type.
object DrawItemOrderHistoryPreviewDefaultKey : (Any?) -> Any? {
    /**
     * Ignores the item, so every row gets the same null content type.
     */
    override fun invoke(item: Any?): Any? = null
}
