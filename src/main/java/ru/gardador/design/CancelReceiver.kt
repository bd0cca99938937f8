/*
 * On each broadcast, updates the shared AppVars.FAST_MOVE_IS_MAIN flag from
 * AppVars.activityIsDestroyed. When AppVars.ACTIVITY_IS_RUNNING is false, it also starts
 * ActivitySplash in a new task.
 */
package ru.gardador.design

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import ru.gardador.api.utils.ExceptionCatcher
import ru.gardador.design.activities.ActivitySplash
import ru.gardador.design.prefs.AppVars

class CancelReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, i: Intent?) {
        context ?: return
        // Set on every broadcast, even when no activity is launched.
        AppVars.FAST_MOVE_IS_MAIN = AppVars.activityIsDestroyed.not()
        if (!AppVars.ACTIVITY_IS_RUNNING) {
            try {
                // On SDK 32 and above the target is named by package and class name; below that,
                // the class-based constructor is used.
                val launchActivityIntent = if (Build.VERSION.SDK_INT >= 32) {
                    Intent().apply { setClassName(context.packageName, ActivitySplash::class.java.name) }
                } else {
                    Intent(context, ActivitySplash::class.java)
                }
                // NEW_TASK is required because the activity is started from a receiver context,
                // not from an Activity.
                launchActivityIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(launchActivityIntent)
            } catch (e: Exception) {
                // Launch failures are only logged.
                ExceptionCatcher.print(e)
            }
        }
    }
}
