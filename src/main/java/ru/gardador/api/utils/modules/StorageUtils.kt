/*
 * Locates the cached support image and deletes files on the IO dispatcher, falling back to
 * deleting through the content resolver.
 */
package ru.gardador.api.utils.modules

import android.content.Context
import androidx.core.content.FileProvider
import dagger.Module
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.gardador.api.deleteIfExists
import ru.gardador.api.runThread

@Module
class StorageUtils @Inject constructor(private val context: Context) {

    /**
     * FileProvider.getUriForFile needs this authority to match a declared provider.
     */
    internal val fileProviderAuth  by lazy {
        "${context.applicationContext.packageName ?: ""}.provider"
    }

    private val cacheDir by lazy { context.cacheDir }

    val supportFile: File by lazy {
        File(cacheDir, "support.jpg")
    }

    fun deleteSupportFile() {
        runThread {
            deleteFile(supportFile)
        }
    }

    /**
     * The result is true whenever no exception is thrown, whether or not the file was removed.
     */
    suspend fun deleteFile(file: File): Boolean = withContext(Dispatchers.IO) {
        //если файл не удалился напрямую, удаляем его через content resolver
        if (!file.deleteIfExists()) context.contentResolver.delete(
            FileProvider.getUriForFile(
                context, fileProviderAuth, file
            ), null, null
        )
        true
    }

}
