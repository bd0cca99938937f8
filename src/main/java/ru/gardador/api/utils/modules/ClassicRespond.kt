package ru.gardador.api.utils.modules

/**
 * A backend answer read as is, without the status/result/messages envelope (see
 * ApiUtils.sendClassicRequest). Nothing reads a field of it.
 */
class ClassicRespond
