/*
 * Function object that creates a fresh SettingUtils from the held Context on each call.
 */
package ru.gardador.api.utils.modules

import android.content.Context

internal class SettingUtilsProvider(private val context: Context) : () -> SettingUtils {
    override fun invoke(): SettingUtils {
        return SettingUtils(context)
    }
}
