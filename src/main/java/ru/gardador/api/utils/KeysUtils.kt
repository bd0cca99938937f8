/*
 * Reads an integer meta-data entry named notification_icon from the app's own manifest and returns
 * it as an icon resource id. If the entry is absent or unreadable, the first overload gives null
 * and the second gives the caller's default.
 */
package ru.gardador.api.utils

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log

object KeysUtils {

    @JvmStatic
    fun getAppIcon(context: Context): Int? {
        var ai: ApplicationInfo? = null
        try {
            // API 33 added the ApplicationInfoFlags overload; older levels use the int-flag one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ai = context.packageManager.getApplicationInfo(
                    context.packageName,
                    PackageManager.ApplicationInfoFlags.of(PackageManager.GET_META_DATA.toLong())
                )
            } else {
                ai =
                    context.packageManager.getApplicationInfo(
                        context.packageName,
                        PackageManager.GET_META_DATA
                    )
            }
            // Int.MIN_VALUE marks a missing key; if the app has no meta-data at all, metaData is
            // null and the call throws, which the catch turns into null.
            val icon = ai!!.metaData
                .getInt("notification_icon", Int.MIN_VALUE)
            Log.i("KEY_UTILS", "loaded icon [$icon]")
            return if (icon == Int.MIN_VALUE) null else icon
        } catch (ex: Exception) {
            Log.i("KEY_UTILS", "hasError")
            ExceptionCatcher.print(ex)
        }

        return null
    }

    @JvmStatic
    fun getAppIcon(context: Context, defaultIcon: Int): Int {
        return getAppIcon(context) ?: defaultIcon
    }
}
