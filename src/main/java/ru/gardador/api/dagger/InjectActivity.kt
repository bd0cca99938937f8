/*
 * Base activity that asks the application's Dagger component to fill its utility fields in
 * onCreate, then offers shared account and clipboard actions built on them. The Room DAOs come
 * lazily from the database held by InjectApp, so the hosting Application must be an InjectApp.
 * Profile edits go three ways: to the server through WorkUtils, to the in-memory
 * ApiVariables.userInfo, and to the persisted AppSettings. Injected fields are unset until
 * super.onCreate has run in a subclass.
 */
package ru.gardador.api.dagger

import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle

import androidx.activity.ComponentActivity
import androidx.core.content.ContextCompat

import javax.inject.Inject

import ru.gardador.api.R
import ru.gardador.api.data.AppSettings
import ru.gardador.api.data.ToastHostFactory
import ru.gardador.api.prefs.ApiVariables
import ru.gardador.api.room.AppDatabase
import ru.gardador.api.room.dao.AddressesDao
import ru.gardador.api.room.dao.PopularAddressesDao
import ru.gardador.api.utils.ExceptionCatcher
import ru.gardador.api.utils.modules.ApiUtils
import ru.gardador.api.utils.modules.CacheUtils
import ru.gardador.api.utils.modules.DeviceUtils
import ru.gardador.api.utils.modules.PermissionUtils
import ru.gardador.api.utils.modules.ProviderModule
import ru.gardador.api.utils.modules.RoomUtils
import ru.gardador.api.utils.modules.SettingUtils
import ru.gardador.api.utils.modules.StorageUtils
import ru.gardador.api.utils.modules.WorkUtils

abstract class InjectActivity: ComponentActivity() {

    @Inject
    lateinit var settingUtils:SettingUtils

    @Inject
    lateinit var roomUtils: RoomUtils

    @Inject
    lateinit var apiUtils: ApiUtils

    @Inject
    lateinit var workUtils: WorkUtils

    @Inject
    lateinit var cacheUtils: CacheUtils

    @Inject
    lateinit var providerModule: ProviderModule

    @Inject
    lateinit var storageUtils: StorageUtils

    @Inject
    lateinit var deviceUtils: DeviceUtils

    @Inject
    lateinit var permissionUtils: PermissionUtils
    

    /**
     * The cast throws ClassCastException if the application is not an InjectApp; because the value
     * is lazy, that happens only on first DAO access.
     */
    private val roomDatabase: AppDatabase by lazy {
        (application as InjectApp).database
    }
    
    val addressesDao:AddressesDao by lazy {
        roomDatabase.addressesDao()
    }
    
    val popularAddressesDao: PopularAddressesDao by lazy {
        roomDatabase.popularAddressesDao()
    }


    /**
     * Each read loads AppSettings from SettingUtils and each assignment writes through, so edits
     * to a read copy persist only when assigned back.
     */
    var appSettings:AppSettings
        get() = settingUtils.readSetting()
        set(setting) { settingUtils.writeSetting(setting) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        (application as InjectApp)
            .appComponent
            .inject(this)
    }

    /**
     * Toasts whether WorkUtils reported success; problemId and orderId pass through as null when
     * omitted.
     */
    fun sendDataToSupport(email: String, message: String, problemId: Int? = null, orderId: Int? = null) {
        workUtils.sendMessageToSupport(message, email, this, problemId, orderId) { success ->
            ToastHostFactory.newInstance(this).run {
                if (success)
                    show("Сообщение в тех поддержку отправлено")
                else
                    show("Произошла ошибка при отправке сообщения")
            }
        }
    }

    fun changeName(newName:String) {
        // The callback ignores the server result, and local state below changes whatever the
        // outcome.
        workUtils.changeUserName(newName, this) {}
        ApiVariables.userInfo.apply {
            name = newName
        }.run {
            ApiVariables.userInfo = this
        }
        // Reads the settings, mutates that object and assigns it back so the setter persists it.
        appSettings = appSettings.apply {
            userName = newName
        }
    }

    fun changeEmail(newEmail: String) {
        val currentEmail = ApiVariables.userInfo.email
        // An unchanged address skips the request, the toast and both local updates.
        if (newEmail != currentEmail) {
            workUtils.changeUserEmail(newEmail, this) { success ->
                if (success) {
                    ToastHostFactory.newInstance(this)
                        .show(R.string.email_sent)
                }
            }
            ApiVariables.userInfo.apply {
                email = newEmail
            }.run {
                ApiVariables.userInfo = this
            }
            // Kept in the settings too, as changeName does: the profile and the support form read it there.
            appSettings = appSettings.apply {
                userEmail = newEmail
            }
        }
    }

    /**
     * Does nothing when no clipboard service is available; any exception is logged through
     * ExceptionCatcher instead of propagating.
     */
    fun copyToClipboard(text: String, label: String = "") {
        try {
            val systemService = ContextCompat.getSystemService(this, ClipboardManager::class.java)
            if (systemService != null) {
                val clip: ClipData = ClipData.newPlainText(label, text)
                systemService.setPrimaryClip(clip)
            }
        } catch (e: Exception) {
            ExceptionCatcher.print(e)
        }
    }
}
