/*
 * Stores the user's AppSettings in two SharedPreferences files. Every write goes both to the store
 * built by initSharedPrefs, which is encrypted when possible, and to a plain private store. Every
 * read comes only from the plain store. The keys written in writeSettingInternal must match the
 * keys read in readSettingInternal. The helpers (addComment, clearUserData, populate,
 * applySettings) each read with readSetting, change the result and write it back with
 * writeSetting; the first instance built is published through INSTANCE.
 */
package ru.gardador.api.utils.modules

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.text.TextUtils
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys
import dagger.Module
import javax.inject.Inject
import kotlin.reflect.KProperty
import ru.gardador.api.data.AppSettings
import ru.gardador.api.data.GeoPoint
import ru.gardador.api.data.api.address.AddressData
import ru.gardador.api.data.react.ReactUserData
import ru.gardador.api.getStr
import ru.gardador.api.utils.ExceptionCatcher

@Module
class SettingUtils @Inject constructor(
    context: Context
) {
    init {
        // Only the first instance is kept, so instances built later by injection do not replace
        // it.
        if (INSTANCE == null) INSTANCE = this
    }

    companion object {

        const val CRYPTO_APP_SETTINGS_NAME = "crypto_app_settings"
        const val APP_SETTING_NAME = "app_setting"

        @Volatile
        var INSTANCE: SettingUtils? = null
            private set
    }


    /**
     * Lazy, so creating the key and opening the store happen on first use rather than in the
     * constructor.
     */
    private val cryptoPreferences: SharedPreferences by lazy {
        initSharedPrefs(context)
    }

    private val defaultAppPreferences: SharedPreferences by lazy {
        context.getSharedPreferences(
            APP_SETTING_NAME,
            Context.MODE_PRIVATE
        )
    }


    //при включённом логировании используются обычные (незашифрованные) настройки
    private fun initSharedPrefs(context: Context): SharedPreferences {
        // With logging on, this store is the same plain file as defaultAppPreferences, so each
        // write lands twice in one file.
        if (ExceptionCatcher.ENABLE_LOGGING) return context.getSharedPreferences(
            APP_SETTING_NAME,
            Context.MODE_PRIVATE
        )


        // Below API 23, or when creating the key or the store throws, control falls through to the
        // plain store at the end.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                val masterKeys = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)
                return EncryptedSharedPreferences.create(
                    CRYPTO_APP_SETTINGS_NAME,
                    masterKeys,
                    context,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
                )
            } catch (ex: Exception) {
                ExceptionCatcher.print(ex)
            }
        }
        return context.getSharedPreferences(APP_SETTING_NAME, Context.MODE_PRIVATE)
    }

    fun writeSetting(appSettings: AppSettings) {
        // A failed write to the first store is only logged, so the plain store, which readSetting
        // uses, is still updated.
        try {
            writeSettingInternal(cryptoPreferences, appSettings)
        } catch (ioEx: Exception) {
            ExceptionCatcher.print(ioEx)
        }
        writeSettingInternal(defaultAppPreferences, appSettings)
    }

    private fun writeSettingInternal(appPreferences: SharedPreferences, appSettings: AppSettings) =
        appPreferences.edit().run {
            putString("name", appSettings.userName)
            putString("email", appSettings.userEmail)
            putString("token", appSettings.token)
            putString("promo", appSettings.promoCode)
            putFloat("lat", appSettings.lastUserPosition.latitude)
            putFloat("lon", appSettings.lastUserPosition.longitude)
            putString("login", appSettings.login)
            putBoolean("skip_welcome", appSettings.skipWelcomeScreen)
            putString("userPhone", appSettings.userPhone)
            putString("supportPhone", appSettings.supportPhone)
            putString("inviteText", appSettings.inviteText)
            putBoolean("showHintDialogAggregatorInfo", appSettings.showHintDialogAggregatorInfo)
            putBoolean("showHintDialogOrderInfo", appSettings.showHintDialogOrderInfo)
            putFloat("last_address_lat", appSettings.lastAddressLocation.latitude)
            putFloat("last_address_lon", appSettings.lastAddressLocation.longitude)
            // The address puts its own keys into this same editor, so they are committed by the
            // single apply below.
            appSettings.lastUserPositionAddress.saveToPreferences(this)
            putStringSet("userComments", appSettings.userComments)
            putString("selectedUserPaymentId", appSettings.selectedUserPaymentId)
            // apply updates the in-memory values at once and writes to disk in the background, so
            // a readSetting that follows sees the new values.
            apply()
        }


    fun addComment(comment: String) {
        if (TextUtils.isEmpty(comment)) return
        val oldAppSettings = readSetting()
        val comments = oldAppSettings.userComments.toMutableSet()
        // A comment already stored leaves the settings unwritten; the set keeps no order.
        if ((comments.isNotEmpty())
            && comments.contains(comment)
        ) return
        comments.add(comment)
        oldAppSettings.userComments = comments
        writeSetting(oldAppSettings)
    }

    fun clearUserData() {
        val oldSettings = readSetting()
        // The flag is captured before clearing and restored below through applySettings. That call
        // reads the now-empty plain store, so every other field takes its read default.
        val skipShowAggregator = oldSettings.showHintDialogAggregatorInfo
        try {
            cryptoPreferences.edit().run {
                clear()
                apply()
            }
        } catch (ex: Exception) {
            ExceptionCatcher.print(ex)
        }
        try {
            defaultAppPreferences.edit().run {
                clear()
                apply()
            }
        } catch (ex: Exception) {
            ExceptionCatcher.print(ex)
        }
        //сохраняем прежнее значение флага подсказки после очистки
        applySettings {
            showHintDialogAggregatorInfo = skipShowAggregator
        }
    }

    fun populate(oldData: ReactUserData) = readSetting().run {
        userEmail = oldData.email
        login = oldData.login
        userName = oldData.name
        token = oldData.token
        promoCode = oldData.promoCode
        // userPhone is filled from login, not from a separate phone field.
        userPhone = oldData.login
        writeSetting(this)
    }


    /**
     * The block edits a fresh copy read from the plain store, and the result is written to both
     * stores. One edit at a time, so edits from other threads are not lost.
     */
    @Synchronized
    fun applySettings(block: AppSettings.() -> Unit) {
        readSetting().apply {
            block(this)
        }.also { writeSetting(it) }
    }


    fun readSetting(): AppSettings = readSettingInternal(this.defaultAppPreferences)

    private fun readSettingInternal(appPreferences: SharedPreferences): AppSettings {
        return appPreferences.run {
            val name = getStr("name")
            val email = getStr("email")
            val token = getStr("token")
            val promoCode = getStr("promo")
            val login = getStr("login")
            val geoPoint = GeoPoint.fromPreferences(this)
            val skipWelcomeScreen = getBoolean("skip_welcome", false)
            val userPhone = getStr("userPhone")
            val supportPhone = getStr("supportPhone")
            val address = AddressData.fromSharedPreferences(this)
            val inviteText = getStr("inviteText")
            // Both hint flags default to true when absent, so after clearUserData the order hint
            // is on again.
            val hintOrderInfo = getBoolean("showHintDialogOrderInfo", true)
            val hintAggregatorInfo = getBoolean("showHintDialogAggregatorInfo", true)
            // Missing last-address coordinates read as (0, 0).
            val geoLocation = GeoPoint(
                getFloat("last_address_lat", 0f),
                getFloat("last_address_lon", 0f)
            )
            // getStringSet may return null; an empty set is used instead.
            val userComments = getStringSet("userComments", setOf()) ?: setOf()
            val selectedUserPaymentId = getStr("selectedUserPaymentId")
            // Positional arguments: their order must match the AppSettings constructor, and it
            // differs from the write order, for example userPhone comes before geoPoint.
            return@run AppSettings(
                name,
                email,
                token,
                promoCode,
                login,
                userPhone,
                geoPoint,
                address,
                skipWelcomeScreen,
                supportPhone,
                inviteText,
                hintOrderInfo,
                hintAggregatorInfo,
                geoLocation,
                userComments,
                selectedUserPaymentId
            )
        }
    }

    /**
     * Each read returns a fresh AppSettings, so changes to it persist only when the object is
     * assigned back through setValue.
     */
    operator fun getValue(thisObj: Any?, property: KProperty<*>): AppSettings {
        return readSetting()
    }

    operator fun setValue(thisObj: Any?, property: KProperty<*>, value: AppSettings) {
        writeSetting(value)
    }


}
