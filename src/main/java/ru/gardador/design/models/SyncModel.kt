/*
 * Tracks the user's position from location updates and runs a polling loop that syncs account and
 * order data every five seconds, publishing the results into LiveData and shared singletons. The
 * location callback is registered in the constructor. It writes every fix to
 * ApiVariables.bundleUserPosition, but stores a fix as ApiVariables.userPosition only while noZero
 * fails for the stored position. runSyncLoop starts one loop coroutine, and pauseLoop lets a later
 * call start a new one. A 401 status, dispose and onCleared all stop the loop, and dispose also
 * stops location updates.
 */
package ru.gardador.design.models

import android.location.Location

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.onEach

import ru.gardador.api.data.AppSettings
import ru.gardador.api.data.CoroutineHost
import ru.gardador.api.data.GeoPoint
import ru.gardador.api.handleCatchAndCollect
import ru.gardador.api.interfaces.DebugItem
import ru.gardador.api.interfaces.Disposable
import ru.gardador.api.interfaces.LocationUpdateCallback
import ru.gardador.api.interfaces.ToastHost
import ru.gardador.api.prefs.ApiVariables
import ru.gardador.api.utils.ExceptionCatcher
import ru.gardador.api.utils.modules.ApiUtils
import ru.gardador.api.utils.modules.LogUtils
import ru.gardador.api.utils.modules.RoomUtils
import ru.gardador.api.utils.modules.SettingUtils
import ru.gardador.design.R
import ru.gardador.design.enums.BottomSheetEnums
import ru.gardador.design.extensions.findNearObject
import ru.gardador.design.noZero
import ru.gardador.design.prefs.MapSaves
import ru.gardador.design.prefs.SyncProtoRes
import ru.gardador.design.prefs.Variables
import ru.gardador.design.utils.AppMetrics
import ru.gardador.design.utils.LocationHelper
import ru.gardador.design.utils.yandex.YandexUtilsFactory

class SyncModel(
    private val apiUtils: ApiUtils,
    private val settingUtils: SettingUtils,
    private val locationHelper: LocationHelper,
    private val toastHost: ToastHost,
    private val roomUtils: RoomUtils
) : ViewModel(), Disposable, DebugItem {

    /**
     * Registration happens during construction, so fixes arrive until dispose. The properties
     * declared below are set after this block, and the callback reads none of them.
     */
    init {
        initLocationHelper()
    }

    /**
     * Guards runSyncLoop against starting a second loop. Only pauseLoop clears it.
     */
    private var loopIsInitialized = false

    /**
     * Posted true only when a sync reply has status 401.
     */
    val canExitFromProfile = MutableLiveData(false)
    /**
     * True after a status 2000 reply, and reset to false by any later reply whose status is
     * neither 2000 nor 401.
     */
    val hasErrorConnection = MutableLiveData(false)

    private var canRunLoop = true
    /**
     * Each runSyncLoop call captures a new value of this counter, so a stale loop exits at its
     * next check even if canRunLoop is true again.
     */
    private var loopGeneration = 0
    private val coroutineHost = CoroutineHost.newInstance()

    private fun initLocationHelper() {
        locationHelper.requestLocationUpdates(object : LocationUpdateCallback {
            override fun onLocationChanged(mLocation: Location) {

                // for metrics
                AppMetrics.Main.onLocationSuccess()

                val settings: AppSettings = settingUtils.readSetting()
                val myLocation = GeoPoint(mLocation)

                // Every fix lands here before any filtering below.
                ApiVariables.bundleUserPosition = myLocation

                log("LocationSyncModel", "new [$myLocation] old [${ApiVariables.userPosition}]")

                // Every path in this branch returns, so userPosition is never replaced once noZero
                // holds for it. The branch only persists it and sometimes re-posts it.
                if (noZero(ApiVariables.userPosition)) {
                    settingUtils.applySettings {
                        lastUserPosition = ApiVariables.userPosition
                    }
                    if (noZero(myLocation) && YandexUtilsFactory.distanceD(myLocation, ApiVariables.userPosition) < 2.0) {
                        log("LocationSyncModel", "ignore update, reason user position cop")
                        return
                    }
                    log("LocationSyncModel", "ignore update, reason user position no zero")

                    if (myLocation == ApiVariables.userPosition)
                        MapSaves.getInstance().CURRENT_USER_POSITION.postValue(ApiVariables.userPosition)
                    return
                }

                log("LocationSyncModel", "updating new position")
                // Posted before the checks below, so the map receives this fix even when it is not
                // stored.
                MapSaves.getInstance().CURRENT_USER_POSITION.postValue(myLocation)
                // skip positions that are unchanged or closer than the minimal distance
                if (settings.lastUserPosition == myLocation) return
                // Per the comment above, fixes closer than 2.0 by distanceD are dropped and the
                // stored position stays unchanged.
                if (YandexUtilsFactory.distanceD(ApiVariables.userPosition, myLocation) < 2.0) return
                ApiVariables.userPosition = myLocation

                settingUtils.applySettings {
                    lastUserPosition = ApiVariables.userPosition
                }

                // Runs at most once, on the first stored position. After it, applicationIsRunning
                // is true, so a later fix does not ask the map to move again.
                if (noZero(ApiVariables.userPosition) && !Variables.getInstance().applicationIsRunning) {
                    if (Variables.getInstance().savedCurrentSheetCategory == BottomSheetEnums.None) {
                        log("fastMoveGeoPoint", "change position")
                        MapSaves.getInstance().CAN_CHANGE_POSITION.postValue(true)
                    }
                    Variables.getInstance().applicationIsRunning = true
                }
            }

            override fun onProviderDisabled(provider: String) {
                // A disabled provider is only counted in metrics, and the stored position is left
                // as it is.
                AppMetrics.Main.onLocationFail()
            }
        })
    }

    private fun showToast(resId: Int) {
        toastHost.show(resId)
    }

    /**
     * The running coroutine is not cancelled here. It stops when it next tests its loop condition,
     * which may come after the current delay.
     */
    fun pauseLoop() {
        loopIsInitialized = false
        canRunLoop = false
    }

    fun runSyncLoop() {
        if (loopIsInitialized) return
        loopIsInitialized = true
        canRunLoop = true
        // For example, run gives generation 1, pause is called, then run gives generation 2. The
        // first coroutine then sees 1 != 2 and ends.
        val generation = ++loopGeneration
        coroutineHost.launch {
            try {

                while (canRunLoop && generation == loopGeneration) {

                    apiUtils.sync().onEach {

                        // bonusBalance arrives as text and is parsed below. For example, "120"
                        // becomes 120, while a missing value or "abc" becomes 0.
                        val rawBonus = it.result?.bonusBalance ?: ""
                        val bonus = it.result?.bonusSupportBalance ?: 0
                        LogUtils.saveLog("SYNC_MODEL_INFO", "bonus ${bonus}")

                        Variables.getInstance().cashbackScore.postValue(rawBonus.toIntOrNull() ?: 0)
                        Variables.getInstance().userBonus.postValue(bonus)
                        Variables.getInstance().cashbackScoreText
                            .postValue(it.result?.bonusBalanceText ?: "")

                        val status = it.status

                        // On 401 the user is told to log in again, the profile screen is signalled
                        // to exit, and the loop condition turns false. The rest of this reply is
                        // skipped.
                        if (status == 401) {
                            showToast(R.string.relogin_to_app)
                            canExitFromProfile.postValue(true)
                            canRunLoop = false
                            coroutineHost.dispose()
                            return@onEach
                        }


                        // Status 2000 only raises the connection-error flag. The reply's data is
                        // not processed.
                        if (status == 2000) {
                            hasErrorConnection.postValue(true)
                            return@onEach
                        } else
                            hasErrorConnection.postValue(false)

                        // These three values only feed the log line below.
                        val statusEnum = it.result?.orderStatus
                        val currentStatus = it.result?.statusToString(Variables.getInstance().activeOrderId)
                        val currentStatusEnum = it.result?.statusEnum(Variables.getInstance().activeOrderId)

                        LogUtils.saveLog(
                            "SYNC_DATA",
                            "new data [$statusEnum] = [$currentStatus] - [$currentStatusEnum]"
                        )

                        // The reply's data itself is handed to SyncProtoRes.processNewData here.
                        SyncProtoRes.processNewData(it.result, apiUtils)

                    }.handleCatchAndCollect()


                    // Failures in the comments lookup are caught here, so they do not end the
                    // loop. A blank address skips the request and keeps the previous comments.
                    try {
                        val comment = roomUtils.addressesRepo.findNearObject(MapSaves.currentMapPoint)
                        val search = comment?.address ?: ""
                        LogUtils.saveLog("COMMENT_HANDLER", "search [$search]")
                        if (search.isNotBlank()) {
                            apiUtils.getUserComments(search).onEach {
                                val data = it.result ?: listOf()
                                // Clearing before addAll replaces the list instead of appending to
                                // it. An empty result leaves the list empty.
                                Variables.getInstance().ORDER_COMMENTS.clear()
                                Variables.getInstance().ORDER_COMMENTS.addAll(data)
                            }.handleCatchAndCollect()
                        }
                    } catch (e: Exception) {
                        ExceptionCatcher.print(e)
                    }

                    // Sets the 5000 ms interval between passes. pauseLoop and generation changes
                    // take effect only after it.
                    delay(5000)
                }

            } catch (e: Exception) {
                // An exception that reaches this point ends the loop, and runSyncLoop will not
                // restart it until pauseLoop is called.
                ExceptionCatcher.print(e)
            }
        }
    }

    /**
     * Unlike pauseLoop, this also stops location updates and disposes the coroutine host. It
     * leaves loopIsInitialized true.
     */
    override fun dispose() {
        locationHelper.dispose()
        canRunLoop = false
        coroutineHost.dispose()
    }

    override fun onCleared() {
        super.onCleared()
        dispose()
    }
}
