/*
 * Dagger module that hands out the Application it was built with as both Application and Context,
 * each a singleton.
 */
package ru.gardador.api.dagger

import android.app.Application
import android.content.Context

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

@Module
class AppModule(private val application: Application) {

    @Provides
    @Singleton
    fun provideApplication(): Application = application

    @Provides
    @Singleton
    fun provideContext(): Context = application
}
