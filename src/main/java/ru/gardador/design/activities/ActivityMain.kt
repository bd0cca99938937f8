package ru.gardador.design.activities

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.compose.material.BottomSheetScaffold
import androidx.compose.material.BottomSheetValue
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.rememberBottomSheetScaffoldState
import androidx.compose.material.rememberBottomSheetState
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.core.view.WindowCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.yandex.mapkit.MapKitFactory
import com.yandex.metrica.YandexMetrica
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import ru.gardador.api.data.GeoPoint
import ru.gardador.api.data.ToastHostFactory
import ru.gardador.api.handleCatchAndCollect
import ru.gardador.design.base.BaseActivity
import ru.gardador.design.components.ToastPresenter
import ru.gardador.design.config.CacheConfig
import ru.gardador.design.enums.BottomSheetEnums
import ru.gardador.design.models.ModelFactory
import ru.gardador.design.models.SearchModel
import ru.gardador.design.models.SyncModel
import ru.gardador.design.prefs.AppVars
import ru.gardador.design.prefs.MapSaves
import ru.gardador.design.prefs.SyncProtoRes
import ru.gardador.design.prefs.Variables
import ru.gardador.design.theme.AndroidTheme
import ru.gardador.design.utils.AppMetrics
import ru.gardador.design.utils.LocationHelper
import ru.gardador.design.utils.yandex.YandexUtilsFactory

/**
 * The map screen: drawer menu, map, sheets and the order info sheet. The pieces it is made of live in the
 * other files of this package.
 */
class ActivityMain : BaseActivity() {

    companion object {
        /** A preloaded address stands for the map centre while the centre is this close to it, in meters. */
        private const val PRELOAD_DISTANCE = 5.0
    }

    var newNetworkState: Boolean = true
    var lastGeoPoint: GeoPoint? = null
    private var oldJobCheck: Job? = null
    private lateinit var searchModel: SearchModel

    @OptIn(ExperimentalMaterialApi::class)
    override fun onCreate(savedInstanceState: Bundle?) {
        // The map is drawn under the transparent status bar.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        super.onCreate(savedInstanceState)
        // Read by ActivitySplash: while this screen lives, a new start comes straight back here.
        AppVars.activityIsDestroyed = false
        AppMetrics.Main.onOpen()

        val toastHost = ToastHostFactory.newInstance(this)
        val models = ViewModelProvider(
            this,
            ModelFactory(apiUtils, settingUtils, roomUtils, LocationHelper.newInstance(this), toastHost)
        )
        syncModel = models[SyncModel::class.java]
        searchModel = models[SearchModel::class.java]
        startSyncAndNetworkCallback(this)
        // The channel the notifications (FcmService) are posted on.
        notificationsUtils.createNotificationChannel()

        // The cached options first (they restore the saved order), then the server's.
        lifecycleScope.launch {
            cacheUtils.readClientOptions().onEach { applyClientOptions(this@ActivityMain, it) }.handleCatchAndCollect()
            apiUtils.getClientOptions().onEach { applyClientOptionsResponse(this@ActivityMain, it) }.handleCatchAndCollect()
        }
        runThread {
            apiUtils.getPromoCode().onEach { handlePromoCodeResponse(this@ActivityMain, toastHost, it) }.handleCatchAndCollect()
            apiUtils.getInviteText().onEach { handlePromoShareResponse(this@ActivityMain, it) }.handleCatchAndCollect()
        }
        YandexMetrica.requestAppMetricaDeviceID(ActivityMainDeviceIdListener(this))
        lifecycleScope.launch { hideSplashAfterDelay() }

        Variables.instance.audioStateLive.observe(this) { playAudio(it) }
        syncModel?.canExitFromProfile?.observe(this) { if (it) exitFromProfile() }

        // A notification's link, passed on by the splash.
        intent.getStringExtra(ActivitySplash.PUSH_URL_OPEN)?.takeIf { it.isNotBlank() }?.let { openWebView(it) }

        setContent {
            AndroidTheme {
                val systemUiController = rememberSystemUiController()
                DisposableEffect(systemUiController) { setStatusBarTransparent(systemUiController, true) }

                val currentSheetCategory = SyncProtoRes.CURRENT_SHEET_STATE.observeAsState(BottomSheetEnums.None)
                val backDialogsStack = SyncProtoRes.BACK_STACK.observeAsState(BottomSheetEnums.None)
                val canShowOrderInfo = SyncProtoRes.showOrderProgressInfo.observeAsState(false)
                val orderInfo = Variables.instance.currentOrderDataState.observeAsState(Variables.instance.currentOrderData)
                val orderCreateIsLoading = Variables.instance.orderCreateIsLoading.observeAsState(false)
                val showFullLoadingScreen = AppVars.instance.SHOW_LOADING_SCREEN.observeAsState(false)
                val currentAddress = searchModel.currentAddress.observeAsState("")
                val arrivalTime = searchModel.arrivalTime.observeAsState("")
                val favouriteAddresses = searchModel.favouriteAddresses.observeAsState(emptyList())
                val message by ToastHostFactory.TOAST_MESSAGE.observeAsState("")

                val drawerState = rememberDrawerState(DrawerValue.Closed)
                val scaffoldState = rememberBottomSheetScaffoldState(
                    bottomSheetState = rememberBottomSheetState(
                        BottomSheetValue.Collapsed,
                        confirmStateChange = ExpandedOrderInfoTracker
                    )
                )
                val scope = rememberCoroutineScope()
                BackHandler(
                    onBack = SheetStateChecker(
                        scaffoldState, scope, this@ActivityMain, canShowOrderInfo, showFullLoadingScreen,
                        orderCreateIsLoading, currentSheetCategory, backDialogsStack
                    )
                )
                BottomSheetScaffold(
                    sheetContent = { OrderInfoColumnContent(canShowOrderInfo, orderInfo) },
                    scaffoldState = scaffoldState,
                    sheetPeekHeight = SheetPeekHeightProvider(canShowOrderInfo)()
                ) {
                    MainDrawerLayout(
                        drawerState, this@ActivityMain, searchModel, currentSheetCategory, currentAddress,
                        arrivalTime, backDialogsStack, favouriteAddresses
                    )(it)
                }
                ToastPresenter(message)
            }
        }
    }

    /**
     * Opens the no-connection screen when the connection is still lost a second later.
     */
    fun checkNetworkCapabilities() {
        oldJobCheck?.cancel()
        oldJobCheck = runThread {
            delay(1000)
            if (!newNetworkState) runOnUiThread {
                startActivity(Intent(this@ActivityMain, ActivityNoConnection::class.java))
            }
        }
    }

    /**
     * Reads the order saved before the app was closed; the order sheet restores it.
     */
    fun readOrder() {
        if (!CacheConfig.get().useCachedOrder) return
        lifecycleScope.launch {
            cacheUtils.readSavedOrder().onEach { AppVars.instance.SAVED_ORDER_DATA = it }.handleCatchAndCollect()
        }
    }

    /**
     * Drops the address preloaded by the splash once the map centre has left its point.
     */
    fun disposeDistance(point: GeoPoint) {
        val preloaded = MapSaves.instance.preloadedAddress ?: return
        if (YandexUtilsFactory.distanceD(preloaded.geoPoint, point) > PRELOAD_DISTANCE) {
            MapSaves.instance.preloadedAddress = null
            MapSaves.instance.preloadedPopularAddresses = emptyList()
        }
    }

    /**
     * Shows the preloaded address and popular addresses under the pin, while they stand for the map centre.
     */
    fun pastePreload(searchModel: SearchModel) {
        val preloaded = MapSaves.instance.preloadedAddress ?: return
        searchModel.currentAddress.postValue(preloaded.address)
        searchModel.favouriteAddresses.postValue(MapSaves.instance.preloadedPopularAddresses)
    }

    override fun onStart() {
        super.onStart()
        MapKitFactory.getInstance().onStart()
    }

    override fun onResume() {
        super.onResume()
        AppVars.ACTIVITY_IS_RUNNING = true
    }

    override fun onPause() {
        AppVars.ACTIVITY_IS_RUNNING = false
        super.onPause()
    }

    override fun onStop() {
        MapKitFactory.getInstance().onStop()
        super.onStop()
    }

    override fun onDestroy() {
        AppVars.activityIsDestroyed = true
        // The sync loop runs on its own scope: it ends with the screen that started it.
        syncModel?.dispose()
        super.onDestroy()
        deviceUtils.dispose()
    }
}
