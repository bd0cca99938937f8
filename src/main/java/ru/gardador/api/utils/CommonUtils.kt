/*
 * Hides system bars for an activity's window through the legacy systemUiVisibility flags and, on
 * Android 9 and later, lets content extend into short-edge display cutouts. Any exception is
 * swallowed, so a failure leaves the window as it was.
 */
package ru.gardador.api.utils

import android.app.Activity
import android.os.Build
import android.view.View
import android.view.WindowManager

object CommonUtils {
    fun hideNavigation(activity: Activity){
        try {
            activity.window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                activity.window.attributes.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            }
        }catch (e: Exception){}
    }
    fun hideStatusBar(activity: Activity){
        try {
            // Assigning replaces all earlier flags, so this drops the navigation flag set by
            // hideNavigation.
            activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                activity.window.attributes.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            }
        }catch (e: Exception){}
    }
}
