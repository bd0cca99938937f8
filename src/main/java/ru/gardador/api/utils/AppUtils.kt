/*
 * Reads device identity from Build fields, picks image or storage read permissions by SDK level,
 * and narrows a Context to an AppCompatActivity. getDeviceName falls back to getDeviceId when
 * reading Build fields throws.
 */
package ru.gardador.api.utils

import android.Manifest
import android.content.Context
import android.content.ContextWrapper
import android.os.Build
import androidx.appcompat.app.AppCompatActivity
import java.util.Locale

object AppUtils {
    @JvmStatic
    fun getPermissionReadImage(): Array<String> {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            return arrayOf(
                Manifest.permission.READ_MEDIA_IMAGES
            )

        return getPermissionRWStorage()
    }

    @JvmStatic
    fun getDeviceId(defaultValue: String = ""): String {
        // Returns Build.DEVICE, or defaultValue if it is null or reading it throws.
        return try {
            Build.DEVICE
                ?: defaultValue
        } catch (ex: Exception) {
            ex.printStackTrace()
            defaultValue
        }
    }

    @JvmStatic
    private fun getPermissionRWStorage(): Array<String> {
        var permissions = arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
        // From API 29 only read access is requested; below it both write and read are returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            permissions =
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
        return permissions
    }

    @JvmStatic
    fun convertContextToActivity(ctx: Context?): AppCompatActivity? {
        if (ctx == null) return null
        // Only a context that is itself an AppCompatActivity is returned; a wrapper whose base is
        // an activity still gives null.
        return if (ctx is ContextWrapper) {
            if (ctx is AppCompatActivity) {
                ctx
            } else {
                null
            }
        } else null
    }

    @JvmStatic
    fun getDeviceName(): String {
        return try {
            val manufacturer = Build.MANUFACTURER
            val model = Build.MODEL
            // Avoids repeating the maker: manufacturer "abc" with model "abc x1" gives "Abc x1",
            // and with model "Z9" gives "Abc Z9".
            if (model.lowercase(Locale.getDefault())
                    .startsWith(manufacturer.lowercase(Locale.getDefault()))
            ) {
                capitalize(model)
            } else {
                capitalize(manufacturer) + " " + model
            }
        } catch (ex: Exception) {
            ExceptionCatcher.print(ex)
            getDeviceId()
        }
    }

    private fun capitalize(s: String?): String {
        if (s.isNullOrEmpty()) {
            return ""
        }
        val first = s[0]
        // Only the first char changes, and a leading digit or symbol passes through toUpperCase as
        // is.
        return if (Character.isUpperCase(first)) {
            s
        } else {
            Character.toUpperCase(first).toString() + s.substring(1)
        }
    }
}
