package ru.gardador.design.screens.menu

/** Default content type for a lazy list item: always null. */
public object NullKeyLambda : Function1<Any?, Nothing?> {
    /**
     * The item is ignored, so every item receives the same null.
     */
    override public operator fun invoke(item: Any?): Nothing? = null
}
