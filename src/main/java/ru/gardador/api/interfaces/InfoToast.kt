package ru.gardador.api.interfaces

/**
 * A plain information toast, shown through ToastHost.toast.
 */
data class InfoToast(val text: String)
