/*
 * Handles the map camera settling on a point. It records the point and decides whether to offer
 * moving back to an active order. It then either searches addresses for the point or pastes a
 * preloaded address. The move-to-order flag is both posted and mirrored into a saved field, so the
 * two always hold the same value. Only a fixed set of sheet categories get past the flag step; any
 * other category returns early.
 */
package ru.gardador.design.activities

import com.yandex.mapkit.mapview.MapView
import ru.gardador.api.data.GeoPoint
import ru.gardador.api.utils.modules.LogUtils
import ru.gardador.design.enums.BottomSheetEnums
import ru.gardador.design.models.SearchModel
import ru.gardador.design.prefs.MapSaves
import ru.gardador.design.prefs.Variables
import ru.gardador.design.utils.yandex.YandexUtilsFactory

fun ActivityMain.onMapSettled(
    searchModel: SearchModel,
    point: GeoPoint,
    mapView: MapView,
    finished: Boolean
) {
    MapSaves.currentMapPoint = point
    val savedCurrentSheetCategory = Variables.instance.savedCurrentSheetCategory
    LogUtils.saveLog("SearchModelImpl", "Loading from main sheet is $savedCurrentSheetCategory [$finished]")

    // Offer moving back to the order once the camera is far enough from the order point
    if (savedCurrentSheetCategory == BottomSheetEnums.OrderIsCreated && MapSaves.instance.ORDER_POINT != null) {
        val orderPoint = MapSaves.instance.ORDER_POINT!!
        val cameraPosition = mapView.map.cameraPosition
        // A distance of 80.0 or more enables the offer; for example, 79.9 leaves it false.
        var canShowMoveToOrder = YandexUtilsFactory.distanceD(orderPoint.target, cameraPosition.target) >= 80.0
        // While the splash flag is still set, the offer is suppressed at any distance;
        // hideSplashAfterDelay clears it after 1.5 s.
        if (Variables.instance.isLoadedFromSplash) {
            canShowMoveToOrder = false
        }
        MapSaves.instance.CAN_SHOW_MOVE_TO_ORDER.postValue(canShowMoveToOrder)
        MapSaves.instance.CAN_SHOW_MOVE_TO_ORDER_SAVED_STATE = canShowMoveToOrder
    } else {
        // Any other sheet, or a missing order point, resets both the posted flag and the saved
        // flag to false.
        MapSaves.instance.CAN_SHOW_MOVE_TO_ORDER.postValue(false)
        MapSaves.instance.CAN_SHOW_MOVE_TO_ORDER_SAVED_STATE = false
    }

    if (savedCurrentSheetCategory !in listOf(
            BottomSheetEnums.SelectPointOnMap,
            BottomSheetEnums.None,
            BottomSheetEnums.OrderWaitRate,
            BottomSheetEnums.OrderIsCreated,
            BottomSheetEnums.SelectAddress,
            BottomSheetEnums.OrderSearchDriver
        )
    ) {
        LogUtils.saveLog("SearchModelImpl", "Exit, reason sheet is not compare $savedCurrentSheetCategory")
        // Searches are cancelled only when the point differs from the last finished point.
        if (lastGeoPoint != point) {
            searchModel.cancelThreads()
        }
        return
    }

    disposeDistance(point)
    LogUtils.saveLog("MapSavedObs", MapSaves.instance.preloadedAddress.toString())
    // A finished move stores the point and searches only when no address is preloaded. An
    // unfinished move cancels running searches and shows the preloaded address instead.
    if (finished) {
        lastGeoPoint = point
        if (MapSaves.instance.preloadedAddress == null) {
            searchModel.searchAddresses(point)
        } else {
            pastePreload(searchModel)
        }
    } else {
        searchModel.cancelThreads()
        pastePreload(searchModel)
    }
}
