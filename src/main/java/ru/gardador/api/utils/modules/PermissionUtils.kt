/*
 * Checks runtime permissions held by the injected Context through
 * ActivityCompat.checkSelfPermission. A set of permissions counts only when every member is
 * granted. The base set is the fine and coarse location pair, plus post-notifications on Android
 * 13 and up. basePermissions returns the same list as an array for a request, so it must stay in
 * step with hasBasePermissions.
 */
package ru.gardador.api.utils.modules

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import dagger.Module
import javax.inject.Inject
import kotlin.jvm.JvmStatic

@Module
class PermissionUtils @Inject constructor(private val context: Context) {
    fun hasNotificationsPermission(): Boolean {
        // Below Android 13 notifications need no runtime grant, so the check always passes.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            hasPermission(Manifest.permission.POST_NOTIFICATIONS)
        } else true
    }

    fun hasBasePermissions(): Boolean {
        if (!hasLocationPermission()) return false
        return if (!hasNotificationsPermission()) false else true
    }

    fun hasLocationPermission(): Boolean {
        // Both fine and coarse location must be granted; coarse alone returns false.
        return hasPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        )
    }

    fun hasPermissionReadSms(): Boolean {
        // Checks RECEIVE_SMS, not the read permission.
        return hasPermission(Manifest.permission.RECEIVE_SMS)
    }

    fun hasContactPermission(): Boolean {
        return hasPermission(Manifest.permission.READ_CONTACTS)
    }

    fun hasPermissions(vararg permissions: String): Boolean {
        // Stops at the first denied permission; an empty argument list returns true.
        for (permission in permissions) if (!hasPermission(permission)) return false
        return true
    }

    private fun hasPermission(permission: String): Boolean {
        return ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    }

    companion object {
        @JvmStatic
        fun newInstance(context: Context): PermissionUtils {
            return PermissionUtils(context)
        }

        @JvmStatic
        val basePermissions: Array<String>
            get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.POST_NOTIFICATIONS
            ) else arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
            )
    }
}
