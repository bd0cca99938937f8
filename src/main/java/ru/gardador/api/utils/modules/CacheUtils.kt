/*
 * Stores client options and one saved order as Gson JSON files in the app cache directory. Reads
 * return cold flows on the IO dispatcher that emit once only when the file parses, and otherwise
 * complete without a value. Writes run through runThread, and failures there are only logged
 * through ExceptionCatcher. When logging is on, files get readable ".json" names and
 * pretty-printed content.
 */
package ru.gardador.api.utils.modules

import android.content.Context
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import dagger.Module
import java.io.File
import java.lang.reflect.Type
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import ru.gardador.api.data.api.options.ClientOptions
import ru.gardador.api.data.api.order.OrderData
import ru.gardador.api.runThread
import ru.gardador.api.utils.EncryptionUtils
import ru.gardador.api.utils.ExceptionCatcher

@Module
class CacheUtils @Inject constructor(context: Context) {
    private val cacheDir = context.cacheDir
    private val storageUtils by lazy { StorageUtils(context) }

    private val fileExt = if (ExceptionCatcher.ENABLE_LOGGING) ".json" else ""
    /**
     * Both file paths are fixed at construction, so switching logging later would point to
     * different files.
     */
    private val clientOptions = File(cacheDir, getFileName("client_options$fileExt"))
    private val savedOrder = File(cacheDir, getFileName("saved_order$fileExt"))

    /**
     * Anonymous TypeToken subclasses keep the full type that Gson needs for parsing.
     */
    private val optionsToken by lazy { object : TypeToken<ClientOptions>() {}.type }
    private val savedOrderToken by lazy { object : TypeToken<OrderData>() {}.type }

    private val gson = GsonBuilder().apply {
        if (ExceptionCatcher.ENABLE_LOGGING) {
            setPrettyPrinting()
        }
    }.create()

    fun readClientOptions() = flow<ClientOptions> {
        // A missing, blank or unparseable file gives null, so collectors receive nothing.
        getGsonSafe<ClientOptions>(clientOptions, optionsToken)?.let {
            emit(it)
        }
    }.flowOn(Dispatchers.IO)

    fun writeClientOptions(clientOptions: ClientOptions?) {
        runThread {
            try {
                clientOptions?.let {
                    this.clientOptions.writeText(gson.toJson(clientOptions, optionsToken))
                } ?: this.clientOptions.writeText("")
            } catch (e: Exception) {
                ExceptionCatcher.print(e)
            }
        }
    }

    fun readSavedOrder() = flow<OrderData> {
        getGsonSafe<OrderData>(savedOrder, savedOrderToken)?.let {
            emit(it)
        }
    }.flowOn(Dispatchers.IO)

    fun writeSavedOrder(orderData: OrderData?) {
        runThread {
            try {
                orderData?.let {
                    savedOrder.writeText(gson.toJson(it, savedOrderToken))
                } ?: storageUtils.deleteFile(savedOrder)
            } catch (e: Exception) {
                ExceptionCatcher.print(e)
            }
        }
    }

    // File names are hashed unless logging is enabled
    private fun getFileName(fileName: String): String {
        return if (ExceptionCatcher.ENABLE_LOGGING)
            fileName
        else
            EncryptionUtils.md5(fileName, fileName)
    }

    /**
     * Catches every exception and returns null, so callers cannot tell a corrupt file from an
     * absent one.
     */
    private fun <T> getGsonSafe(file: File, type: Type): T? {
        return try {
            if (!file.exists())
                return null
            val txt = file.readText()
            if (txt.isBlank())
                return null
            gson.fromJson(txt, type)
        } catch (e: Exception) {
            ExceptionCatcher.print(e)
            null
        }
    }
}
