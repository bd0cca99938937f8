/*
 * Base application that installs MultiDex and lazily builds the Dagger component and the Room
 * database, each created once on first access and shared by every InjectActivity.
 */
package ru.gardador.api.dagger

import android.content.Context

import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication

import ru.gardador.api.room.AppDatabase

abstract class InjectApp : MultiDexApplication() {
    
    val appComponent: DaggerHost by lazy {
        DaggerDaggerHost
            .builder()
            .appModule(AppModule(this))
            .build()
    }

    val database: AppDatabase by lazy {
        AppDatabase.getDatabase(this)
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }
}
