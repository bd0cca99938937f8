/*
 * Singleton-scoped Dagger component built from the eight utility and app modules; it exposes the
 * Application and Context that AppModule provides and fills the @Inject fields of InjectActivity.
 */
package ru.gardador.api.dagger

import android.app.Application
import android.content.Context

import dagger.Component

import javax.inject.Singleton

import ru.gardador.api.utils.modules.ApiUtils
import ru.gardador.api.utils.modules.DeviceUtils
import ru.gardador.api.utils.modules.ProviderModule
import ru.gardador.api.utils.modules.RoomUtils
import ru.gardador.api.utils.modules.SettingUtils
import ru.gardador.api.utils.modules.StorageUtils
import ru.gardador.api.utils.modules.WorkUtils

/**
 * All modules for project
 */
@Suppress("unused")
@Component(
    modules = [
        SettingUtils::class,
        AppModule::class,
        ApiUtils::class,
        StorageUtils::class,
        DeviceUtils::class,
        WorkUtils::class,
        ProviderModule::class,
        RoomUtils::class
    ]
)
@Singleton
interface DaggerHost {

    fun applicationContext(): Application

    fun context(): Context
    fun inject(activity: InjectActivity)
}
