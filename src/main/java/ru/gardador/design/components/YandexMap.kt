/*
 * Hosts a Yandex MapKit MapView inside Compose and turns LiveData observed from MapSaves,
 * Variables and SyncProtoRes into camera moves, focus rect changes and map drawing. The MapView is
 * built once with remember, together with a layout listener that records the first size it sees
 * and sets a zoom fraction from later heights. Each LaunchedEffect reruns when its keyed values
 * change and hands the work to helpers such as processUserLocation, drawPatches and
 * processDriverCar. One-shot requests (CAN_CHANGE_VIEW_TO_CAMERA, MUST_CLEAR_MAP,
 * MAP_FAST_MOVE_GEO_POINT) are posted back to their idle value after handling, so setting them
 * again triggers a new run.
 */
package ru.gardador.design.components

import android.graphics.Point
import android.graphics.Rect
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.yandex.mapkit.Animation
import com.yandex.mapkit.ScreenPoint
import com.yandex.mapkit.ScreenRect
import com.yandex.mapkit.geometry.Geo
import com.yandex.mapkit.map.CameraPosition
import com.yandex.mapkit.map.Map.CameraCallback
import com.yandex.mapkit.mapview.MapView
import kotlin.math.roundToInt
import ru.gardador.api.data.GeoPoint
import ru.gardador.api.data.GeoPointD
import ru.gardador.api.utils.ExceptionCatcher
import ru.gardador.api.utils.modules.LogUtils
import ru.gardador.design.enums.BottomSheetEnums
import ru.gardador.design.prefs.MapSaves
import ru.gardador.design.prefs.SyncProtoRes
import ru.gardador.design.prefs.Variables
import ru.gardador.design.theme.AndroidTheme
import ru.gardador.design.toPoint

@Composable
fun YandexMap(onCameraChanged: (point: GeoPoint, map: MapView, finished: Boolean) -> Unit = { _, _, _ -> }, content: @Composable () -> Unit) {
    // Inspection mode is true in IDE previews, where the composable shows a placeholder and
    // returns before any map state is observed or a MapView is built.
    val isInPreview = LocalInspectionMode.current

    if (isInPreview) {
        Box(Modifier
            .fillMaxSize()
            .background(Color.White), contentAlignment = Alignment.Center) {
            BrandText("This is YandexMap component\n(^_^)", textAlign = TextAlign.Center)
        }
        return
    }

    // remember keeps the same reference across recompositions, so every observer below reads from
    // one object.
    val mapSaves = remember { MapSaves.getInstance() }

    //#region db collecting

    val YA_MAP_CAR_PATCHES = mapSaves.YA_MAP_CAR_PATCHES.observeAsState(listOf())
    // These initial values apply only until the LiveData emits. Here they are empty strings.
    val carRuntime = Variables.getInstance().carRuntime.observeAsState("")
    val driverWaitTime = Variables.getInstance().carWaitTime.observeAsState("")

    /** Bottom padding of the map, in pixels. */
    val MAP_BOTTOM_MARGIN = mapSaves.MAP_BOTTOM_MARGIN.observeAsState(0f)
    // The explicit null casts give each State a nullable type until a point arrives.
    val NEW_DRIVER_POINT = mapSaves.NEW_DRIVER_POINT.observeAsState(null as GeoPointD?)
    val OLD_DRIVER_POINT = mapSaves.OLD_DRIVER_POINT.observeAsState(null as GeoPointD?)
    val CAN_CHANGE_POSITION = mapSaves.CAN_CHANGE_POSITION.observeAsState(false)
    val TARGET_POINT = mapSaves.TARGET_POINT.observeAsState(null as GeoPoint?)
    val CLASS_AUTO = mapSaves.CLASS_AUTO.observeAsState("1")
    val TARGET_CURRENT_POINT = mapSaves.TARGET_CURRENT_POINT.observeAsState(null as GeoPoint?)
    val TARGET_POINT_IS_FROM = mapSaves.TARGET_POINT_IS_FROM.observeAsState(false)
    val MUST_CLEAR_MAP = mapSaves.MUST_CLEAR_MAP.observeAsState(false)

    /** If please move somewhere immediately animated*/
    val MAP_FAST_MOVE_GEO_POINT = mapSaves.MAP_FAST_MOVE_GEO_POINT.observeAsState(null as GeoPoint?)

    // The sheet state also picks the zoom in the fast-move effect below.
    val CURRENT_SHEET_STATE = SyncProtoRes.CURRENT_SHEET_STATE.observeAsState(BottomSheetEnums.None)

    val CURRENT_USER_POSITION = mapSaves.CURRENT_USER_POSITION.observeAsState(null as GeoPoint?)
    /** Flag for moving the map to the saved order point from outside */
    val CAN_CHANGE_VIEW_TO_CAMERA = mapSaves.CAN_CHANGE_VIEW_TO_CAMERA.observeAsState(false)
    val CAN_SHOW_CURRENT_USER_POSITION = mapSaves.CAN_SHOW_CURRENT_USER_POSITION.observeAsState(false)


    //#endregion

    //#region refs

    val context = LocalContext.current
    val density = LocalDensity.current

    // The margin arrives in pixels and is converted with the current density, e.g. 300f at density
    // 2.0 becomes 150.dp.
    var pseudobottomMargin by remember { mutableStateOf(0.dp) }
    LaunchedEffect(MAP_BOTTOM_MARGIN.value) {
        pseudobottomMargin = with(density) { MAP_BOTTOM_MARGIN.value.toDp() }
    }

    // This block runs once per composition lifetime, so the listeners and initMap are attached a
    // single time.
    val mapview = remember{
        MapView(context).also {
            it.setOnClickListener {
                LogUtils.saveLog("YandexHandleCheckItems", "on user touch map")
            }
            // initMap gets the onCameraChanged lambda from the first composition, since this block
            // is not rerun.
            initMap(it, onCameraChanged)

            it.addOnLayoutChangeListener({ _, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
                var newBounds = Rect(left, top, right, bottom)
                var oldBounds = Rect(oldLeft, oldTop, oldRight, oldBottom)

                // Layout passes that move the view without resizing it are ignored.
                if(newBounds.width() != oldBounds.width() || newBounds.height() != oldBounds.height()) {
                    var newSize = Point(newBounds.width(), newBounds.height())


                    // The first size seen becomes the baseline. It is never replaced here.
                    if(mapSaves.ORIGINAL_SIZE == null)
                        mapSaves.ORIGINAL_SIZE = newSize

                    val defSize = mapSaves.ORIGINAL_SIZE?.y ?: 0
                    if(defSize != 0) {
                        // With an original height of 2000, a height under 500 (2000 / 4, integer
                        // division) gives -0.8. Anything else gives 0.7.
                        if(newSize.y < defSize / 4) {
                            mapSaves.MAP_ZOOM_FRACTION = -0.8f
                        } else {
                            mapSaves.MAP_ZOOM_FRACTION = 0.7f
                        }
                    }
                }
            })
        }
    }

    //#endregion

    //region block

    MapLifecycle(mapview)

    //endregion

    //#region events

    LaunchedEffect(mapview.map.cameraPosition) {
    }

    /**
     * Moves the map to the saved order point on request
     */
    LaunchedEffect(CAN_CHANGE_VIEW_TO_CAMERA.value) {
        // The effect also reruns when the flag turns false, and then does nothing.
        if(CAN_CHANGE_VIEW_TO_CAMERA.value){
            // With no saved order point, the flag is reset and no move happens.
            val cur = MapSaves.getInstance().ORDER_POINT ?: run {
                // postValue resets the flag asynchronously, and the resulting false emission is a
                // no-op.
                mapSaves.CAN_CHANGE_VIEW_TO_CAMERA.postValue(false)
                return@LaunchedEffect
            }

            // Moves with a one-second smooth animation and no completion callback.
            mapview.map.move(
                cur,
                Animation(Animation.Type.SMOOTH, 1f),
                null
            )

            mapSaves.CAN_CHANGE_VIEW_TO_CAMERA.postValue(false)
        }
    }

    /** Clears the map objects and moves the camera to a requested point. */
    LaunchedEffect(MUST_CLEAR_MAP.value, MAP_FAST_MOVE_GEO_POINT.value) {
        // Clearing runs before the move, so a request for both in one pass applies them in that
        // order.
        if(MUST_CLEAR_MAP.value) {
            mapview.map.mapObjects.clear()
            mapSaves.MUST_CLEAR_MAP.postValue(false)
        }

        val point = MAP_FAST_MOVE_GEO_POINT.value
        if(point != null){
            // In the OrderSearchDriver sheet state the zoom is 19, otherwise 17. Tilt and azimuth
            // are always 0.
            val add = if(CURRENT_SHEET_STATE.value == BottomSheetEnums.OrderSearchDriver) 2f else 0f

            val p = CameraPosition(
                point.toPoint(),
                17f + add,
                0f,
                0f
            )

            LogUtils.saveLog("fastMoveGeoPoint", "new point [${point}]" )

            mapview.map.move(
                p,
                Animation(Animation.Type.SMOOTH, 1f),
                object : CameraCallback {
                    override fun onMoveFinished(completed: Boolean) {
                        // Reports the requested point, not the camera's final position, together
                        // with MapKit's completed flag.
                        onCameraChanged(point, mapview, completed)
                    }
                }
            )

            // Resetting to null lets the same point be requested again. The null emission reruns
            // the effect, which then skips the move.
            mapSaves.MAP_FAST_MOVE_GEO_POINT.postValue(null)
        }
    }


    /**
     * Updates user location handling whenever CAN_CHANGE_POSITION changes
     */
    LaunchedEffect(CAN_CHANGE_POSITION.value) {
        LogUtils.saveLog("fastMoveGeoPoint", "canChangePosition is [" + CAN_CHANGE_POSITION.value + "]" )

        // Rerun on every flag change, with the new value passed through.
        processUserLocation(mapview, CAN_CHANGE_POSITION.value)
    }


    LaunchedEffect(TARGET_CURRENT_POINT.value) {
        // Called even when the value is null.
        processTargetPoint(TARGET_CURRENT_POINT.value, mapview)
    }


    // Any change in these eight values rebuilds the focus rect and redraws either the route or the
    // driver car.
    LaunchedEffect(YA_MAP_CAR_PATCHES.value, driverWaitTime.value, OLD_DRIVER_POINT.value, NEW_DRIVER_POINT.value, TARGET_POINT.value, carRuntime.value, CLASS_AUTO.value, TARGET_POINT_IS_FROM.value){
        if(YA_MAP_CAR_PATCHES.value.isEmpty() == false) {
            // A missing score counts as 0, which leaves the focus rect cleared.
            val percent = Variables.getInstance().cashbackScore.value ?: 0

            if(percent >= 1){
                // getDrawingRect fills the visible rect in view coordinates, including scroll.
                val rect = Rect()

                mapview.getDrawingRect(rect)

                // For a 1000x2000 view with no scroll, the default focus rect is (0,0)-(700,2000).
                var historyScrollYMax = rect.right * 0.7f
                var historyScrollXY = rect.bottom.toFloat()

                var historyScrollX = rect.right.toFloat()
                var historyScrollY = rect.bottom - (rect.bottom * 0.1f)
                var historyScrollYMin: Float

                // Geo.course from the first to the last patch point gives degrees, rounded. Values
                // 1..90 and 180..270 take the first branch. 0, 91..179 and 271 and above take the
                // else branch.
                val mainPoint = Geo.course(YA_MAP_CAR_PATCHES.value.first(), YA_MAP_CAR_PATCHES.value.last()).roundToInt()
                if (mainPoint in 1..90 || (mainPoint >= 180 && mainPoint < 271)) {
                    historyScrollYMax = historyScrollX
                    // In this branch the same 1000x2000 view gives (0,800)-(1000,1800): full
                    // width, from 40% of the height down to 90%.
                    historyScrollYMin = rect.bottom * 0.4f

                    historyScrollXY = historyScrollY
                }
                else {
                    historyScrollYMin = 0f
                }

                val q = ScreenRect(ScreenPoint(0f, historyScrollYMin), ScreenPoint(historyScrollYMax, historyScrollXY))
                mapview.setFocusRect(q)
            } else {
                // A score below 1 clears the focus rect.
                mapview.setFocusRect(null)
            }

            //process points and show curve line
            drawPatches(mapview, YA_MAP_CAR_PATCHES, carRuntime, driverWaitTime)
        }
        else{
            // With no patches, the focus rect is cleared and only the driver car and target are
            // processed.
            mapview.setFocusRect(null)

            processDriverCar(mapview, OLD_DRIVER_POINT.value, NEW_DRIVER_POINT.value, TARGET_POINT.value,
                mapSaves, CLASS_AUTO.value, TARGET_POINT_IS_FROM.value)
        }
    }


    LaunchedEffect(CURRENT_SHEET_STATE.value, CURRENT_USER_POSITION.value, CAN_SHOW_CURRENT_USER_POSITION.value) {
        // Exceptions are caught and printed, so a failure here does not propagate out of the
        // effect.
        try {
            addCurrentUserPosition(CURRENT_SHEET_STATE.value, CURRENT_USER_POSITION.value, mapview, CAN_SHOW_CURRENT_USER_POSITION.value)
        }catch(e: Exception) {
            ExceptionCatcher.print(e)
        }
    }

    //#endregion

    AndroidView(factory = { mapview }, Modifier.padding(bottom = pseudobottomMargin))

    // The caller's content is composed after the map view.
    content()
}

@Composable
@Preview(showBackground = true, showSystemUi = true)
fun YandexMapPreview() {
    // The preview shows only an empty theme, without calling YandexMap.
    AndroidTheme {
    }
}
