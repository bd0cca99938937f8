package ru.gardador.design.screens.menu

/** Default content type for a lazy list item: always null. */
public object NullContentTypeLambda : Function1<Any?, Nothing?> {
    /**
     * Returning null for every item puts all items under one content type.
     */
    override public operator fun invoke(item: Any?): Nothing? = null
}
