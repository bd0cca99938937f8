package ru.gardador.design.activities

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.compose.setContent
import androidx.core.view.WindowCompat
import com.yandex.mapkit.MapKitFactory
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.onEach
import ru.gardador.api.data.GeoPoint
import ru.gardador.api.handleCatchAndCollect
import ru.gardador.api.prefs.ApiVariables
import ru.gardador.api.utils.CommonUtils
import ru.gardador.api.utils.ExceptionCatcher
import ru.gardador.api.utils.ReactDB
import ru.gardador.api.utils.modules.LogUtils
import ru.gardador.design.base.BaseActivity
import ru.gardador.design.config.AppInitializer
import ru.gardador.design.prefs.AppVars
import ru.gardador.design.prefs.MapSaves
import ru.gardador.design.prefs.SyncProtoRes
import ru.gardador.design.prefs.Variables
import ru.gardador.design.utils.AppMetrics
import ru.gardador.design.utils.LocationHelper
import kotlin.math.roundToInt

class ActivitySplash : BaseActivity() {
    private var oldDataIsRead   : Boolean     = false
    /**
     * Null means the promo request has not answered yet. The wait loop treats null as not ready,
     * unlike the plain Boolean flags.
     */
    private var hasLoginError   : Boolean ?   = null
    private var locationIsLoaded: Boolean     = false
    private var hasApiError     : Boolean     = false
    private var animationIsEnd  : Boolean     = false
    private var timeOutCounter  : Long        = 0L

    companion object {
        private const val DEFAULT_ANIMATION_SPEED = 5000
        private const val ANIMATION_START_DELAY   = 200L
        //animation length plus start delay, with a 20% reserve
        val ANIMATION_TIMEOUT: Int
            get() = ((DEFAULT_ANIMATION_SPEED + ANIMATION_START_DELAY.toInt()) * 0.2).roundToInt() + DEFAULT_ANIMATION_SPEED + ANIMATION_START_DELAY.toInt()
        const val TIMEOUT_TIME         = 5000L
        /**
         * Extra key forwarded to ActivityMain. A missing extra is passed on as an empty string.
         */
        val PUSH_URL_OPEN              = "url"
    } //companion object

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        LogUtils.saveLog("FcmService", "keys [${intent.extras?.keySet()?.joinToString().orEmpty()}]")

        // Must run before onStart, which calls MapKitFactory.getInstance().onStart().
        MapKitFactory.initialize(this)

        AppMetrics.Splash.onOpen()

        //РѕС‚РєСЂС‹РІР°РµРј РіР»Р°РІРЅС‹Р№ СЌРєСЂР°РЅ СЃСЂР°Р·Сѓ, РµСЃР»Рё РІ Р±РµРєРµ РµСЃС‚СЊ РїСЂРёРЅСЏС‚Р°СЏ Р·Р°СЏРІРєР°
        if (!AppVars.activityIsDestroyed) {
            val url = intent?.getStringExtra(PUSH_URL_OPEN) ?: ""
            Intent(this, ActivityMain::class.java).run {
                putExtra(PUSH_URL_OPEN, url)
                startActivity(this)
            }
            finish()
            return
        }

        //СЃС‚Р°РЅРґР°СЂС‚РЅРѕРµ РїРѕРІРµРґРµРЅРёРµ СЃРёСЃС‚РµРјС‹ - РїСЂРёР»РѕР¶РµРЅРёРµ СЂРёСЃСѓРµС‚ РїРѕРґ РЅРёРј
        WindowCompat.setDecorFitsSystemWindows(window, false)
        //СЂР°Р·СЂРµС€Р°РµРј РѕС‚РѕР±СЂР°Р¶Р°С‚СЊ РєРѕРЅС‚РµРЅС‚ РІ РІС‹СЂРµР·Рµ (РЅР° РїРѕР»РЅС‹Р№ СЌРєСЂР°РЅ)
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                window.attributes.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            }
        } catch (e: Exception) { ExceptionCatcher.print(e) }
        CommonUtils.hideNavigation(this)
        CommonUtils.hideStatusBar(this)

        //РѕР±РЅСѓР»СЏРµРј РґР°РЅРЅС‹Рµ Рѕ РїСЂРѕС„РёР»Рµ РІ СЃР»СѓС‡Р°Рµ СЃРјРµРЅС‹ РїСЂРѕС„РёР»СЏ РЅР° Р±РµРєРµ
        Variables.processExitProfile()
        SyncProtoRes.processExitProfile()
        AppVars.processExitProfile()
        MapSaves.processExitProfile()

        setContent { ActivitySplashContent() }

        //Р№РµРј GPS Р·РґРµСЃСЊ, С‡С‚РѕР±С‹ СЌРєРѕРЅРѕРјРёС‚СЊ РІСЂРµРјСЏ Рё СѓРґРѕР±СЃС‚РІРѕ
        checkLocation()
        //Р·Р°РїСЂР°С€РёРІР°РµРј Р»РѕРєР°С†РёСЋ Рё СЃРѕС…СЂР°РЅСЏРµРј РµС‘
        try {
            LocationHelper.newInstance(this).apply {
                getLastLocation { location ->
                    location?.let {
                        val point = GeoPoint(it)
                        LogUtils.saveLog("SPLASH_SCREEN", "user location $point")
                        MapSaves.getInstance().POINT_TO_FAST_MOVE = point
                        MapSaves.getInstance().POINT_TO_FAST_IS_USED = false

                        //сохраняем в сталый объект, чтобы использовать вне мапкита
                        appSettings = appSettings.apply { lastUserPosition = point }

                        //РЅР°СЃ РёСЃРїРѕР»СЊР·СѓРµС‚ РёРјРµРЅРЅРѕ Р·РЅР°С‡РµРЅРёРµ РёР· CURRENT_USER_POSITION,
                        // С‚Р°Рє РєР°Рє РІ РЅС‘Рј РјС‹ РѕР±РЅРѕРІР»СЏРµРј РґР°РЅРЅС‹Рµ Рѕ РїРѕР·РёС†РёРё РїРѕР»СЊР·РѕРІР°С‚РµР»СЏ РЅР° РєР°СЂС‚Рµ,
                        // Р° РЅРµ С‡РµСЂРµР· Р°Рї Р»РѕРіРёРєРё Рь
                        MapSaves.getInstance().CURRENT_USER_POSITION.postValue(point)
                        ApiVariables.userPosition = point

                        //Р·Р°РїСѓСЃРєР°РµРј Р·Р°РіСЂСѓР·РєСѓ СЂРµРіРёРѕРЅРѕРІ Рё Р°РґСЂРµСЃРѕРІ
                        preloadData(point)
                    }
                    // Runs for both a null and a non-null location.
                    dispose()//РѕРїРѕРІРµС‰Р°РµРј РѕР± РѕР±РЅРѕРІР»РµРЅРёРё Р»РѕРєР°С†РёРё
                    // Set even when no location came back, so a missing fix does not hold the
                    // splash until the timeout.
                    locationIsLoaded = true
                }
            }
        } catch (e: Exception) { ExceptionCatcher.print(e) }


        //РЅСѓР¶РЅРѕ Р°РїРЅСѓС‚СЊ СЌС‚Рѕ РЅР° С„РѕРЅС‹ Рё РїРѕСЃРјРѕС‚СЂРµС‚СЊ С‡С‚Рѕ РїРѕР»СѓС‡РёС‚СЃСЏ, РєРѕРіРґР° Р±Р°Р»Р°РЅСЃС‹ РёСЃРїСЂР°РІСЏС‚
        val preloadDataJob = runThread {
            //СѓСЃРїРµРІР°РµРј Р·Р°РіСЂСѓР·РёС‚СЊ СЃС‚Р°СЂС‹Рµ РґР°РЅРЅС‹Рµ
            ReactDB.newInstance(this@ActivitySplash).getData()?.let {
                LogUtils.saveLog("SPLASH_SCREEN", "Reading old user data")
                settingUtils.populate(it)
                //Рё РґР°РµРј РІСЂРµРјСЏ РёРЅРёС‚РёРјР°Р№С‚Р°Рј СЂРµР°Р»РёР·РѕРІР°С‚СЊСЃСЏ
                delay(500)
            }
            // Set whether or not stored data existed, so an empty store does not block the wait
            // loop.
            oldDataIsRead = true

            //Р·Р°РїСЂР°С€РёРІР°РµРј РёР·РЅР°С‡Р°Р»СЊРЅС‹Рµ СЂРµР·СѓР»СЊС‚Р°С‚С‹ РІС…РѕРґР°
            val startTime = System.currentTimeMillis()
            apiUtils.getPromo().run {
                hasLoginError = isFail

                when (status) {
                    // Statuses 2000 and 3000 send the user to ActivityNoConnection after the wait,
                    // whatever hasLoginError holds.
                    2000, 3000 -> hasApiError = true
                    else -> {/* РІСЃРµ РЅРѕСЂРјР°Р»СЊРЅРѕ */}
                }
            }
            LogUtils.saveLog("SPLASH_SCREEN", "Info loaded from ${System.currentTimeMillis() - startTime} ms [$hasLoginError]")
        }

        //Р·Р°РїСѓСЃРєР°РµРј СЃРёРЅС…СЂРѕРЅРёР·Р°С†РёСЋ РѕСЂРґРµСЂРѕРІ, С‡С‚РѕР±С‹ РѕРЅРё Р±С‹Р»Рё РЅР°Рё РЅР° РіР°Р·РµРЅРєРµ
        //СЌС‚Рѕ Р·Р°РїСѓСЃС‚РёС‚ РїСЂРѕС†РµСЃСЃ PersistBourse Рё РІС‹РіСЂСѓР·РёС‚ РІ РіР°Р·РµРЅРєСѓ РµСЃР»Рё РµСЃС‚СЊ С‡С‚Рѕ
        runThread {
            apiUtils.sync()
                .onEach {
                    it.result?.apply {
                        if (activeOrders.isNotEmpty()) {
                            // Set only when the sync result has active orders. An empty list
                            // leaves the flag untouched.
                            Variables.getInstance().isLoadedFromSplash = true
                        }
                        SyncProtoRes.processNewData(this@apply, apiUtils, true)
                    }
                }
                .handleCatchAndCollect()
        }

        //РµСЃР»Рё РѕС‚РєР»СЋС‡РёР»Рё Р°РЅРёРјР°С†РёСЋ, С‚Рѕ СЃС‡РёС‚Р°РµРј РµР№ Р·Р°РєРѕРѕРЅС‡РµРЅРЅС‹Рј
        if (!AppInitializer.info.splashInfo.hasSplashAnimation) { animationIsEnd = true }

        runThread {
            val startTime = System.currentTimeMillis()
            //РїРѕРєР° РЅРµ РІС‹РїРѕР»РЅРёС‚СЃСЏ РёРЅРёС‚РёРјР°Р№С‚ РёРЅРёС†РёР°Р»РёР·Р°С†РёР№, РґРµР»Р°РµРј РїР°СѓР·Сѓ
            while (!(locationIsLoaded && hasLoginError != null && animationIsEnd && oldDataIsRead)) {
                // Each poll waits 5000 / 50 = 100 ms, so the cap is reached after 50 polls. The
                // counter adds the nominal step, not elapsed time, so a slow delay stretches the
                // real wait.
                delay(TIMEOUT_TIME / 50)
                timeOutCounter+=(TIMEOUT_TIME / 50)
                // On timeout only the location and login flags are forced, so processScreens
                // receives false unless the login check has answered. The animation and old-data
                // flags stay as they are.
                if (timeOutCounter >= TIMEOUT_TIME) {
                    locationIsLoaded = true
                    hasLoginError = hasLoginError ?: false
                    LogUtils.saveLog("SPLASH_SCREEN", "time out, closing")
                    break
                }
                if (timeOutCounter > ANIMATION_TIMEOUT) {
                    animationIsEnd = true
                    LogUtils.saveLog("SPLASH_SCREEN","animation ended")
                }

                if (hasLoginError != null && locationIsLoaded && animationIsEnd && oldDataIsRead) { break }
                if (locationIsLoaded && hasLoginError != null && animationIsEnd && oldDataIsRead) { break }
            }
            LogUtils.saveLog("SPLASH_SCREEN", "loaded from ${System.currentTimeMillis() - startTime} ms")
            //РѕС‚РјРµРЅСЏРµРј Р·Р°РіСЂСѓР·РєСѓ РґР°РЅРЅС‹С…
            preloadDataJob.cancel()

            AppMetrics.Splash.onClose()

            if (hasApiError) {
                startActivity(Intent(this@ActivitySplash, ActivityNoConnection::class.java).apply { putExtra("CALLED_FROM_SPLASH", true) })
                finish()
            } else {
                // By this point hasLoginError is non-null on both loop exits, so the fallback only
                // satisfies the type.
                processScreens(hasLoginError ?: false, intent?.getStringExtra(PUSH_URL_OPEN) ?: "")
            }
        }
    }

    /**
     * MapKit stops before the activity does and starts after it, mirroring the order in onStart.
     */
    override fun onStop() {
        MapKitFactory.getInstance().onStop()
        super.onStop()
    }

    override fun onStart() {
        super.onStart()
        MapKitFactory.getInstance().onStart()
    }
}
