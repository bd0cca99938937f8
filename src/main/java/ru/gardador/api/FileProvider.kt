/*
 * Declares an app-specific subclass of the AndroidX FileProvider, adding no extra behaviour.
 */
package ru.gardador.api

class FileProvider : androidx.core.content.FileProvider()
