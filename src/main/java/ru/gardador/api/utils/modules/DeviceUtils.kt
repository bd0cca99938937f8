/*
 * Reports whether the device is online and how much external storage is free, and passes network
 * availability changes to one listener. requestNetworkCallback stores the listener and asks the
 * ConnectivityManager for an internet network over Wi-Fi or cellular. The shared networkCallback
 * then turns onAvailable and onLost into true and false for that listener. dispose unregisters the
 * same callback object, so it must be the instance that was registered. Storage figures come from
 * StatFs on the external storage directory; any failure there is logged and counted as zero bytes.
 */
package ru.gardador.api.utils.modules

import android.content.Context
import android.net.ConnectivityManager
import android.net.ConnectivityManager.NetworkCallback
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import android.os.Environment
import android.os.StatFs
import androidx.core.content.ContextCompat
import dagger.Module
import javax.inject.Inject
import ru.gardador.api.interfaces.Disposable
import ru.gardador.api.interfaces.INetworkCallback
import ru.gardador.api.utils.ExceptionCatcher

@Module
class DeviceUtils @Inject constructor(private val context: Context) : Disposable {
    private var callback: INetworkCallback? = null
    /**
     * Created on first use; if the service is missing this stays null, so isNetworkConnected
     * returns false and requestNetworkCallback and dispose do nothing.
     */
    private val connectivityManager: ConnectivityManager? by lazy {
        ContextCompat.getSystemService(context, ConnectivityManager::class.java)
    }

    companion object {
        const val MIN_AVAILABLE_MEMORY_MB_SIZE = 512
    }

    private val networkCallback = object : NetworkCallback() {
        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            callback?.onNetworkChange(true)
        }

        override fun onLost(network: Network) {
            super.onLost(network)
            callback?.onNetworkChange(false)
        }
    }

    fun isNetworkConnected(): Boolean {
        return connectivityManager?.activeNetworkInfo?.isConnected == true
    }

    fun hasFreeMemory(): Boolean {
        val memory = getAvailableMemory()
        // Zero is what getAvailableMemory returns on failure, and it is taken as enough space; for
        // example 629145600 bytes / 1048576 = 600 MB, and 600 >= 512 gives true.
        return if (memory == 0L) true else memory / 1048576L >= MIN_AVAILABLE_MEMORY_MB_SIZE
    }

    val availableMemoryAuto: String
        get() {
            // Each step uses integer division, so values are cut down, not rounded; for example
            // 3221225472 bytes is 3072 MB, which is over 1024, so it shows as 3 in the gigabyte
            // unit.
            val sizeBytes = getAvailableMemory()
            if (sizeBytes <= 1024L) return "$sizeBytes б"
            val sizeMb = sizeBytes / 1048576L
            if (sizeMb <= 1024L) return "$sizeMb Мб"
            var sizeGb = sizeMb / 1024L
            return if (sizeGb > 1024L) {
                val sizeTb = sizeGb / 1024L
                "$sizeTb Тб"
            } else {
                "$sizeGb Гб"
            }
        }

    /**
     * Free bytes are block size times available blocks; defaultValue is returned only when StatFs
     * or the directory lookup throws.
     */
    private fun getAvailableMemory(defaultValue: Long = 0L): Long {
        return try {
            val path = Environment.getExternalStorageDirectory().path
            val stat = StatFs(path)
            stat.blockSizeLong * stat.availableBlocksLong
        } catch (e: Exception) {
            ExceptionCatcher.print(e)
            defaultValue
        }
    }

    fun requestNetworkCallback(callback: INetworkCallback) {
        val cm = connectivityManager ?: return
        // The listener is set before the request, and a later call replaces any earlier listener.
        this.callback = callback
        val netReq = NetworkRequest
                .Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .build()
        try {
            // Registration errors are logged and not rethrown, so callers cannot tell whether
            // updates will arrive.
            cm.requestNetwork(netReq, networkCallback)
        } catch (e: Exception) {
            ExceptionCatcher.print(e)
        }
    }

    override fun dispose() {
        try {
            val cm = connectivityManager ?: return
            cm.unregisterNetworkCallback(networkCallback)
            // A fresh callback is registered as the default-network callback only on API 24 and
            // up, and then unregistered on every version.
            val dummyCallback = NetworkCallback()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                cm.registerDefaultNetworkCallback(dummyCallback)
            }
            cm.unregisterNetworkCallback(dummyCallback)
        } catch (e: Exception) {
            ExceptionCatcher.print(e)
        }
    }
}
