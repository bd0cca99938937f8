/*
 * Composable helpers that supply utility objects to Compose UI. When a BaseActivity is passed, the
 * activity's own instance is returned. Otherwise one is built from LocalContext.current and held
 * by remember, so it lasts across recompositions. If reading from the activity throws, the
 * exception is printed through ExceptionCatcher and the context path is used. rememberModelFactory
 * combines several of these helpers, and rememberCoroutineHost disposes its host when it leaves
 * composition.
 */
package ru.gardador.design.extensions

import android.content.Context
import android.content.ContextWrapper
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.LocalContext
import ru.gardador.api.data.CoroutineHost
import ru.gardador.api.data.ToastHostFactory
import ru.gardador.api.interfaces.ToastHost
import ru.gardador.api.utils.ExceptionCatcher
import ru.gardador.api.utils.modules.ApiUtils
import ru.gardador.api.utils.modules.CacheUtils
import ru.gardador.api.utils.modules.DeviceUtils
import ru.gardador.api.utils.modules.RoomUtils
import ru.gardador.api.utils.modules.SettingUtils
import ru.gardador.api.utils.modules.StorageUtils
import ru.gardador.api.utils.modules.WorkUtils
import ru.gardador.design.base.BaseActivity
import ru.gardador.design.models.ModelFactory
import ru.gardador.design.utils.LocationHelper

/**
 * Unlike the other helpers, this one does not wrap its result in remember, so
 * ToastHostFactory.newInstance runs again on every call.
 */
@Composable
fun rememberToastHost(activity: BaseActivity?=null): ToastHost {
    try{
        if(activity!=null) return ToastHostFactory.newInstance(activity)
    }
    catch(e: Exception){
        ExceptionCatcher.print(e)
    }
    val ctx = LocalContext.current
    return ToastHostFactory.newInstance(ctx)
}

@Composable
fun rememberApiUtils(activity: BaseActivity?=null): ApiUtils {
    try{
        // Exceptions thrown while getting the activity's property are caught below, and the code
        // falls through to a context-built instance.
        if(activity!=null) return activity.apiUtils
    }
    catch(e: Exception){
        ExceptionCatcher.print(e)
    }
    val ctx = LocalContext.current
    // remember has no keys here, so the instance built on first composition is kept even if
    // LocalContext later changes. The state object is never reassigned.
    return remember {
        mutableStateOf(ApiUtils(ctx))
    }.value
}

@Composable
fun rememberWorkUtils(): WorkUtils {
    val ctx = LocalContext.current
    return remember {
        mutableStateOf(WorkUtils(ctx))
    }.value
}

@Composable
fun rememberCoroutineHost(): CoroutineHost {
    val host = remember {
        mutableStateOf(CoroutineHost.newInstance())
    }
    // With a Unit key the effect starts once, and onDispose disposes the same remembered host when
    // this call leaves composition.
    DisposableEffect(Unit){
        onDispose {
            host.value.dispose()
        }
    }
    return host.value
}

@Composable
fun rememberCacheUtils(activity: BaseActivity?=null): CacheUtils {
    try{
        if(activity!=null) return activity.cacheUtils
    }
    catch(e: Exception){
        ExceptionCatcher.print(e)
    }
    val ctx = LocalContext.current
    return remember {
        mutableStateOf(CacheUtils(ctx))
    }.value
}

@Composable
fun rememberSettingUtils(activity: BaseActivity?=null): SettingUtils {
    try{
        if(activity!=null) return activity.settingUtils
    }
    catch(e: Exception){
        ExceptionCatcher.print(e)
    }
    val ctx = LocalContext.current
    return remember {
        mutableStateOf(SettingUtils(ctx))
    }.value
}

@Composable
fun rememberDeviceUtils(activity: BaseActivity?=null): DeviceUtils {
    try{
        if(activity!=null) return activity.deviceUtils
    }
    catch(e: Exception){
        ExceptionCatcher.print(e)
    }
    val ctx = LocalContext.current
    return remember {
        mutableStateOf(DeviceUtils(ctx))
    }.value
}

/**
 * Unwraps ContextWrapper.baseContext until it reaches a BaseActivity. For example, a
 * ContextThemeWrapper around the activity takes one step. It throws IllegalStateException if a
 * non-wrapper context or a null base is reached first.
 */
tailrec fun Context.findActivity(): BaseActivity {
    if(this is BaseActivity) return this
    return (this as? ContextWrapper)?.baseContext?.findActivity() ?: throw IllegalStateException("no activity")
}

@Composable
fun rememberStorageUtils(activity: BaseActivity?=null): StorageUtils {
    try{
        if(activity!=null) return activity.storageUtils
    }
    catch(e: Exception){
        ExceptionCatcher.print(e)
    }
    val ctx = LocalContext.current
    return remember {
        mutableStateOf(StorageUtils(ctx))
    }.value
}

@Composable
fun rememberRoomUtil(activity: BaseActivity?=null): RoomUtils{
    try{
        if(activity!=null) return activity.roomUtils
    }
    catch(e: Exception){
        ExceptionCatcher.print(e)
    }
    val ctx = LocalContext.current
    return remember {
        mutableStateOf(RoomUtils.newInstance(ctx))
    }.value
}

@Composable
fun rememberModelFactory(): ModelFactory {
    val ctx = LocalContext.current
    // These calls pass no activity, so each util comes from its own remembered context-built
    // instance.
    val apiUtils = rememberApiUtils()
    val settingUtils = rememberSettingUtils()
    val roomUtils = rememberRoomUtil()
    // LocationHelper and ToastHost are created inside remember, so they are built once together
    // with the factory.
    return remember {
        val locationHelper= LocationHelper.newInstance(ctx)
        val toastHost= ToastHostFactory.newInstance(ctx)
        mutableStateOf(
            ModelFactory(
                apiUtils, settingUtils, roomUtils, locationHelper,toastHost
            )
        )
    }.value
}
