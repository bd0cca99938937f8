/*
 * Draws and updates MapKit map objects for an order flow: a route polyline with start, end and
 * numbered address markers, the driver's car placemark that animates and turns between positions,
 * a target placemark with a camera fit over driver and target, and a dot for the current user.
 * State persists between calls in the MapSaves singleton (placemark handles, flags, saved route),
 * and the placemark functions check those handles before reusing or recreating objects. initMap
 * adds the camera listener and sets the first camera position. MapLifecycle forwards the
 * composition's start, stop and low-memory events to the MapView. A placemark found invalid, or
 * one whose update throws, has its handle nulled, and its function calls itself again to rebuild
 * it.
 */
package ru.gardador.design.components

import android.content.ComponentCallbacks
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PointF
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.yandex.mapkit.Animation
import com.yandex.mapkit.geometry.BoundingBoxHelper
import com.yandex.mapkit.geometry.Geo
import com.yandex.mapkit.geometry.Geometry
import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.geometry.Polyline
import com.yandex.mapkit.map.CameraListener
import com.yandex.mapkit.map.CameraPosition
import com.yandex.mapkit.map.IconStyle
import com.yandex.mapkit.map.RotationType
import com.yandex.mapkit.mapview.MapView
import com.yandex.runtime.image.ImageProvider
import com.yandex.runtime.ui_view.ViewProvider
import ru.gardador.api.data.GeoPoint
import ru.gardador.api.data.GeoPointD
import ru.gardador.api.prefs.ApiVariables
import ru.gardador.api.utils.ExceptionCatcher
import ru.gardador.design.R
import ru.gardador.design.config.AppInitializer
import ru.gardador.design.config.MapConfig
import ru.gardador.design.config.MapDriverCarConfig
import ru.gardador.design.enums.BottomSheetEnums
import ru.gardador.design.extensions.canModify
import ru.gardador.design.isZero
import ru.gardador.design.noZero
import ru.gardador.design.prefs.MapSaves
import ru.gardador.design.startAnimationOfPoints
import ru.gardador.design.toGeoPoint
import ru.gardador.design.toPoint

/**
 * Scales the per-segment car animation time in observeCarAnimation: 1.5 * 2000 gives 3000 ms.
 */
private const val CAR_ANIMATION_FRACTAL = 1.5f
/**
 * Draws the route between the first and last entries of patches, which must be non-empty because
 * first() and last() throw on an empty list. The polyline and camera move happen only while
 * MapSaves holds no saved route. That branch clears every map object, so later calls with a saved
 * route only rebuild the markers.
 */
fun drawPatches(
    mapView: MapView,
    patches: State<List<Point>>,
    runtime: State<String>,
    driverWaitTime: State<String>
) {
    val inflater = LayoutInflater.from(mapView.context)
    // processDriverCar reads this flag and clears all map objects on its next call while it is
    // set.
    MapSaves.instance.PATCHES_IS_DRAW = true
    val startPoint = patches.value.first()
    val endPoint = patches.value.last()
    // An empty saved route marks the first draw. The saved list is filled at the end of this
    // branch, so later calls skip the polyline, the clear and the camera move.
    if (MapSaves.instance.YA_MAP_CAR_PATCHES_SAVED_INSTANCE.isEmpty()) {
        mapView.map.mapObjects.clear()
        val polyline = Polyline(patches.value)
        val mapObject = mapView.map.mapObjects.addPolyline(polyline)
        mapObject.strokeColor = Color.parseColor("#1e90ff")
        mapObject.strokeWidth = 3.0f
        val boundingBox = BoundingBoxHelper.getBounds(polyline)
        val geometry = Geometry.fromBoundingBox(boundingBox)
        // Fits the camera to the route's bounding box, then lowers the zoom by MAP_ZOOM_FRACTION
        // to leave a margin, clamped by checkZoom. Example: a fit zoom of 12.5 with fraction 0.5
        // gives 12.0; a fit zoom of 1.2 gives 0.7, which is raised to 1.
        val startCameraPosition = mapView.map.cameraPosition(geometry, null, null, null)
        val zoomFraction = MapSaves.instance.MAP_ZOOM_FRACTION
        val moveWithFraction = CameraPosition(
            startCameraPosition.target,
            (startCameraPosition.zoom - zoomFraction).checkZoom(),
            startCameraPosition.azimuth,
            startCameraPosition.tilt
        )
        mapView.map.move(moveWithFraction, Animation(Animation.Type.SMOOTH, 1f), null)

        MapSaves.instance.YA_MAP_CAR_PATCHES_SAVED_INSTANCE.clear()
        MapSaves.instance.YA_MAP_CAR_PATCHES_SAVED_INSTANCE.addAll(patches.value)
    }

    // Inflated with the MapView as parent only for layout params and not attached (attachToRoot
    // false); it is shown only through a ViewProvider below.
    val endMiniComposable = inflater.inflate(
        R.layout.map_end_point,
        mapView as ViewGroup?,
        false
    )
    endMiniComposable.findViewById<TextView>(R.id.textTime)?.text = runtime.value
    endMiniComposable.findViewById<View>(R.id.container)?.background?.setTint(AppInitializer.brandColor.toArgb())

    // Adds one marker per saved address, labelled with its 1-based index, so the third address
    // shows "3". These handles are not stored, so the markers go away only when all map objects
    // are cleared.
    if (AppInitializer.info.mapConfig.showAllAddresses) {
        MapSaves.instance.CENTERED_ADDRESSES.let { addresses ->
            if (addresses.isNotEmpty()) {
                addresses.forEachIndexed { index, address ->
                    val addressMarker = inflater.inflate(
                        R.layout.map_centered_address_view,
                        mapView as ViewGroup?,
                        false
                    )
                    addressMarker.findViewById<TextView>(R.id.textTime)?.text = (index + 1).toString()
                    val mapMarkerPoint = address.geoPoint.toPoint()
                    val animatedMarker = ViewProvider(addressMarker, false)
                    mapView.map.mapObjects.addPlacemark(mapMarkerPoint, animatedMarker)
                }
            }
        }
    }

    val startMiniComposable = inflater.inflate(
        R.layout.map_start_point,
        mapView as ViewGroup?,
        false
    )
    // The start marker label is a string resource formatted with the driver wait time.
    startMiniComposable.findViewById<TextView>(R.id.textTime)?.text =
        mapView.context.getString(R.string.wait_time_start_point, driverWaitTime.value)
    startMiniComposable.findViewById<View>(R.id.container)?.background?.setTint(AppInitializer.brandColor.toArgb())

    val startAnimatedMarker = ViewProvider(startMiniComposable)
    val endAnimatedMarker = ViewProvider(endMiniComposable)

    // Removes the previous start and end placemarks so only one pair stays on the map. canModify
    // decides whether a stored handle may be removed; otherwise the handle is just dropped. An
    // exception during removal is printed and the new markers are still added.
    with(MapSaves.instance) {
        try {
            if (START_POINT.canModify()) {
                mapView.map.mapObjects.remove(START_POINT!!)
            } else {
                START_POINT = null
            }
            if (END_POINT.canModify()) {
                mapView.map.mapObjects.remove(END_POINT!!)
            } else {
                END_POINT = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Stored in MapSaves so the next call can remove exactly these placemarks.
        START_POINT = mapView.map.mapObjects.addPlacemark(startPoint, startAnimatedMarker)
        END_POINT = mapView.map.mapObjects.addPlacemark(endPoint, endAnimatedMarker)
    }
}

/**
 * Smoothly moves the camera to the target at zoom 17 with no azimuth or tilt. A null target leaves
 * the camera alone.
 */
fun processTargetPoint(targetCurrentPoint: GeoPoint?, mapView: MapView) {
    targetCurrentPoint?.let {
        mapView.map.move(
            CameraPosition(targetCurrentPoint.toPoint(), 17f, 0f, 0f),
            Animation(Animation.Type.SMOOTH, 1f)
        ) {}
    }
}

/**
 * Centers on the user position held in ApiVariables at zoom 17. It then posts false to
 * CAN_CHANGE_POSITION, so the centering does not repeat until that flag is set true again.
 */
fun processUserLocation(mapView: MapView, canChangePosition: Boolean) {
    if (canChangePosition) {
        val position =
            CameraPosition(ApiVariables.userPosition.toPoint(), 17f, 0f, 0f)
        mapView.map.move(position, Animation(Animation.Type.SMOOTH, 1f)) {}
        MapSaves.instance.CAN_CHANGE_POSITION.postValue(false)
    }
}

/**
 * The listener ignores the cameraPosition it receives and reads the target from the map itself,
 * then reports it as a GeoPoint with the fromGesture flag. It is stored in MapSaves before it is
 * added to the map.
 */
fun initMap(
    mapView: MapView,
    onCameraChanged: (GeoPoint, MapView, fromGesture: Boolean) -> Unit,
) {
    MapSaves.instance.mapListener = CameraListener { map, cameraPosition, updateReason, fromGesture ->
        val target = mapView.map.cameraPosition.target
        onCameraChanged.invoke(target.toGeoPoint(), mapView, fromGesture)
    }
    MapSaves.instance.mapListener?.let {
        mapView.map.addCameraListener(it)
    }
    // A fixed default center at zoom 14, applied without animation on every init.
    val centerPoint: Point = Point(55.755864, 37.617698)
    val moveTo = CameraPosition(centerPoint, 14.0f, 0.0f, 0.0f)
    mapView.map?.move(moveTo)
    // One-time jump. On the first init only, a nonzero POINT_TO_FAST_MOVE moves the camera there
    // at zoom 17. The used flag is set even when the point is zero, so later inits keep the
    // default center.
    if (!MapSaves.instance.POINT_TO_FAST_IS_USED) {
        if (MapSaves.instance.POINT_TO_FAST_MOVE.noZero()) {
            val moveToFast =
                CameraPosition(MapSaves.instance.POINT_TO_FAST_MOVE.toPoint(), 17.0f, 0.0f, 0.0f)
            mapView.map?.move(moveToFast)
        }
        MapSaves.instance.POINT_TO_FAST_IS_USED = true
    }
}

/**
 * Registers the lifecycle observer and component callbacks, and re-registers them when context,
 * lifecycle or mapView changes. onDispose removes both so they do not outlive the composable. A
 * second effect removes the MapView's child views when it leaves composition or mapView changes.
 */
@Composable
fun MapLifecycle(mapView: MapView) {
    val context = LocalContext.current
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // Survives recomposition, so the observer below can record the latest lifecycle event in it.
    val previousState = remember { mutableStateOf(Lifecycle.Event.ON_CREATE) }
    DisposableEffect(context, lifecycle, mapView) {
        val mapLifecycleObserver = mapView.lifecycleObserver(previousState)
        val mapComponentCallbacks = mapView.componentCallbacks()

        lifecycle.addObserver(mapLifecycleObserver)
        context.registerComponentCallbacks(mapComponentCallbacks)

        onDispose {
            lifecycle.removeObserver(mapLifecycleObserver)
            context.unregisterComponentCallbacks(mapComponentCallbacks)
        }
    }

    DisposableEffect(mapView) {
        onDispose {
            mapView.removeAllViews()
        }
    }
}


/**
 * Forwards only ON_START and ON_STOP to the MapView's onStart and onStop. Every event, forwarded
 * or not, is written to previousState.
 */
fun MapView.lifecycleObserver(previousState: MutableState<Lifecycle.Event>): LifecycleEventObserver =
    LifecycleEventObserver { _, event ->
        when (event) {
            Lifecycle.Event.ON_START -> onStart()
            Lifecycle.Event.ON_STOP -> onStop()
            else -> Unit
        }

        previousState.value = event
    }

fun MapView.componentCallbacks(): ComponentCallbacks = object : ComponentCallbacks {
    override fun onConfigurationChanged(config: Configuration) = Unit
    // Low memory maps to the map's onMemoryWarning; configuration changes are ignored.
    override fun onLowMemory() = onMemoryWarning()
}

/**
 * Keeps one car placemark in mapSaves.DRIVER_PLACEMARK. In order, it clears a drawn route, then
 * wipes the map and stops on a zero new point, and otherwise creates the car or moves it. It then
 * updates the target marker and turns the car. Each time it finds the stored placemark invalid, or
 * an update throws, it nulls the handle and calls itself with the same arguments, which takes the
 * creation branch. classAuto is not read in this function.
 */
fun processDriverCar(
    mapView: MapView,
    oldDriverPoint: GeoPointD?,
    newDriverPoint: GeoPointD?,
    targetPoint: GeoPoint?,
    mapSaves: MapSaves,
    classAuto: String,
    targetPointIsFrom: Boolean
) {
    val map = mapView.map
    //Есть ли обводка на карте
    if (mapSaves.PATCHES_IS_DRAW) {
        //удаляем их
        map.mapObjects.clear()
        mapSaves.PATCHES_IS_DRAW = false
    }

    // A zero new position removes every map object and skips the car, the target and the rotation.
    if (newDriverPoint.isZero()) {
        map.mapObjects.clear()
        return
    }

    val inflater = LayoutInflater.from(mapView.context)
    // First creation: the icon comes from searchCarByClass. The 0.5/0.5 anchor makes it rotate
    // about its center, and it is scaled by aspectMapRatio.
    if (mapSaves.DRIVER_PLACEMARK == null) {
        val searchedCar =
            AppInitializer.info.mapDriverCarConfig.searchCarByClass()
        val provider = ImageProvider.fromResource(mapView.context, searchedCar, false)
        val iconStyle = IconStyle()
            .setAnchor(PointF(0.5f, 0.5f))
            .setRotationType(RotationType.ROTATE)
            .setZIndex(0f)
            .setScale(MapDriverCarConfig.get().aspectMapRatio)
        mapSaves.DRIVER_PLACEMARK = map.mapObjects.addPlacemark(
            newDriverPoint.toPoint(),
            provider,
            iconStyle
        )

    } else {
        //если сам экземпляр маркера уяснен то просто копируем точку,
        // иначе надо обновить экземпляр маркера
        if (mapSaves.DRIVER_PLACEMARK != null && mapSaves.DRIVER_PLACEMARK?.isValid == false) {
            // With the handle nulled, the recursive call creates a fresh placemark. The return
            // keeps this call from also animating or rotating the dead one.
            mapSaves.DRIVER_PLACEMARK = null
            processDriverCar(
                mapView,
                oldDriverPoint,
                newDriverPoint,
                targetPoint,
                mapSaves,
                classAuto,
                targetPointIsFrom
            )
            return
        }

        // Animates only when both points are nonzero and the new point differs from the last
        // animated target, so a repeated position does not restart the animation. Any other case
        // jumps the placemark straight to newDriverPoint.
        if (oldDriverPoint.noZero() && newDriverPoint.noZero() && newDriverPoint != mapSaves.OLD_ANIMATED_POINT_VALUE) {
            try {
                if (mapSaves.DRIVER_PLACEMARK != null && mapSaves.DRIVER_PLACEMARK?.isValid == false) {
                    mapSaves.DRIVER_PLACEMARK = null
                    processDriverCar(
                        mapView,
                        oldDriverPoint,
                        newDriverPoint,
                        targetPoint,
                        mapSaves,
                        classAuto,
                        targetPointIsFrom
                    )
                    return
                }
                observeCarAnimation(oldDriverPoint, newDriverPoint, mapSaves)
            } catch (e: Exception) {
                e.printStackTrace()
                // Any failure, including the exception thrown by observeCarAnimation, rebuilds the
                // car at the new point.
                mapSaves.DRIVER_PLACEMARK = null
                processDriverCar(
                    mapView,
                    oldDriverPoint,
                    newDriverPoint,
                    targetPoint,
                    mapSaves,
                    classAuto,
                    targetPointIsFrom
                )
            }
        } else {
            try {
                if (mapSaves.DRIVER_PLACEMARK != null && mapSaves.DRIVER_PLACEMARK?.isValid == false) {
                    mapSaves.DRIVER_PLACEMARK = null
                    processDriverCar(
                        mapView,
                        oldDriverPoint,
                        newDriverPoint,
                        targetPoint,
                        mapSaves,
                        classAuto,
                        targetPointIsFrom
                    )
                    return
                }
                // A direct jump with no animation.
                mapSaves.DRIVER_PLACEMARK!!.geometry = newDriverPoint.toPoint()
            } catch (e: Exception) {
                e.printStackTrace()
                mapSaves.DRIVER_PLACEMARK = null
                processDriverCar(
                    mapView,
                    oldDriverPoint,
                    newDriverPoint,
                    targetPoint,
                    mapSaves,
                    classAuto,
                    targetPointIsFrom
                )
            }
        }
    }

    // The target marker is placed after the car, and it also refits the camera to the driver and
    // the target.
    if (targetPoint != null) {
        addTargetPoint(inflater, targetPoint, newDriverPoint, mapView, mapSaves, targetPointIsFrom)
    }

    oldDriverPoint?.let {
        // Geo.course of the new and old points becomes the placemark direction. With
        // RotationType.ROTATE set at creation, the icon turns. This runs only when oldDriverPoint
        // is non-null.
        val course = Geo.course(newDriverPoint.toPoint(), oldDriverPoint.toPoint())
        try {
            if (mapSaves.DRIVER_PLACEMARK != null && mapSaves.DRIVER_PLACEMARK?.isValid == false) {
                mapSaves.DRIVER_PLACEMARK = null
                processDriverCar(
                    mapView,
                    oldDriverPoint,
                    newDriverPoint,
                    targetPoint,
                    mapSaves,
                    classAuto,
                    targetPointIsFrom
                )
                return
            }
            mapSaves.DRIVER_PLACEMARK!!.setDirection(course.toFloat())
        } catch (e: Exception) {
            e.printStackTrace()
            mapSaves.DRIVER_PLACEMARK = null
            processDriverCar(
                mapView,
                oldDriverPoint,
                newDriverPoint,
                targetPoint,
                mapSaves,
                classAuto,
                targetPointIsFrom
            )
        }
    }
}

/**
 * Records newDriverPoint as the last animated value before starting, so processDriverCar skips a
 * repeat of the same point. Each animation update moves the placemark only while its handle is
 * valid; an exception nulls the handle. isError is checked once startAnimationOfPoints returns,
 * and the throw lets the caller's catch rebuild the car.
 */
private fun observeCarAnimation(
    oldDriverPoint: GeoPointD,
    newDriverPoint: GeoPointD,
    mapSaves: MapSaves
) {
    var isError = false
    mapSaves.OLD_ANIMATED_POINT_VALUE = newDriverPoint
    startAnimationOfPoints(
        values = arrayOf(oldDriverPoint, newDriverPoint),
        duration = (CAR_ANIMATION_FRACTAL * 2000).toLong(),
        doOnUpdate = { point ->
            try {
                if (mapSaves.DRIVER_PLACEMARK != null && mapSaves.DRIVER_PLACEMARK?.isValid == true) {
                    mapSaves.DRIVER_PLACEMARK?.geometry = point.toPoint()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                isError = true
                mapSaves.DRIVER_PLACEMARK = null
            }
        }
    )
    if (isError)
        throw IllegalArgumentException("Same errors while processing car")
}

/**
 * Chooses the marker kind by targetPointIsFrom. The "from" kind is a tinted view stored in
 * TARGET_FROM_PLACEMARK, replaced on every call while TARGET_PLACEMARK is null. The other kind is
 * the finish icon in TARGET_PLACEMARK, created once and then only moved. After the marker, the
 * camera is fitted to the target and driver unless an error was raised.
 */
fun addTargetPoint(
    layoutInflater: LayoutInflater,
    targetPoint: GeoPoint,
    driverPoint: GeoPointD,
    mapView: MapView,
    mapSaves: MapSaves,
    targetPointIsFrom: Boolean
) {
    val map = mapView.map
    var isError = false

    if (mapSaves.TARGET_PLACEMARK == null) {
        if (targetPointIsFrom) {
            val miniComposable =
                layoutInflater.inflate(R.layout.map_center_point, null, false)
            miniComposable.findViewById<View>(R.id.centerView)?.background?.setTint(AppInitializer.brandColor.toArgb())
            miniComposable.findViewById<View>(R.id.centerView2)?.background?.setTint(AppInitializer.brandColor.toArgb())
            val animatedMarker = ViewProvider(miniComposable)
            // The old "from" marker is removed only if it is still valid, because a clear may
            // already have invalidated it.
            mapSaves.TARGET_FROM_PLACEMARK?.let { if (it.isValid) map.mapObjects.remove(it) }
            mapSaves.TARGET_FROM_PLACEMARK =
                map.mapObjects.addPlacemark(targetPoint.toPoint(), animatedMarker)
        } else {
            try {
                // Switching to the finish marker clears all map objects, the car included. The
                // car's handle then turns invalid, and processDriverCar's later isValid check
                // rebuilds it.
                if (mapSaves.TARGET_FROM_PLACEMARK != null) {
                    map.mapObjects.clear()
                }
                mapSaves.TARGET_FROM_PLACEMARK = null
            } catch (e: Exception) {
                ExceptionCatcher.print(e)
            }
            val searchedCar =
                R.drawable.finish
            val provider = ImageProvider.fromResource(mapView.context, searchedCar)
            val iconStyle = IconStyle()
                .setAnchor(PointF(0.5f, 0.5f))
                .setRotationType(RotationType.ROTATE)
                .setZIndex(0f)
                .setScale(0.3f)
            mapSaves.TARGET_PLACEMARK = map.mapObjects.addPlacemark(
                targetPoint.toPoint(),
                provider,
                iconStyle
            )
        }
    } else {
        try {
            // An invalid handle is nulled and the function recurses, so the finish marker is
            // recreated instead of moved.
            if (mapSaves.TARGET_PLACEMARK != null && mapSaves.TARGET_PLACEMARK?.isValid == false) {
                mapSaves.TARGET_PLACEMARK = null
                addTargetPoint(layoutInflater, targetPoint, driverPoint, mapView, mapSaves, targetPointIsFrom)
                return
            }
            mapSaves.TARGET_PLACEMARK!!.geometry = targetPoint.toPoint()
        } catch (e: Exception) {
            // The recursive call has already done the camera fit, so isError makes this call skip
            // it.
            isError = true
            e.printStackTrace()
            mapSaves.TARGET_PLACEMARK = null
            addTargetPoint(layoutInflater, targetPoint, driverPoint, mapView, mapSaves, targetPointIsFrom)
        }
    }
    if (isError) {
        return
    }
    // Fits the camera to the box around target and driver, one zoom level further out and at least
    // 1; for example, a fit zoom of 15 gives 14. ORDER_POINT always receives the position. The
    // camera moves only while CAN_SHOW_MOVE_TO_ORDER is not true, and null counts as false.
    try {
        //Получаем прямоугольник по двум точкам. Можно его отрисовать, если нужно
        val currentRect = BoundingBoxHelper.getBounds(
            Polyline(
                listOf(
                    targetPoint.toPoint(),
                    driverPoint.toPoint()
                )
            )
        )
        val moveWithBox = map.cameraPosition(Geometry.fromBoundingBox(currentRect), null, null, null)
        val positionWithBox = CameraPosition(
            moveWithBox.target,
            (moveWithBox.zoom - 1f).checkZoom(),
            moveWithBox.azimuth,
            moveWithBox.tilt
        )
        val isCameraOnOrderCreated = MapSaves.instance.CAN_SHOW_MOVE_TO_ORDER.value ?: false
        MapSaves.instance.ORDER_POINT = positionWithBox
        if (!isCameraOnOrderCreated)
            map.move(
                positionWithBox,
                Animation(
                    Animation.Type.SMOOTH,
                    1f
                ),
                null
            )
    } catch (e: Exception) {
        ExceptionCatcher.print(e)
    }
}

/**
 * Does nothing when the config disables the user position. Otherwise it shows the dot when the
 * sheet is None, or when it is OrderIsCreated and canShowCurrentUserPosition is true (&& binds
 * tighter than ||). In any other state it removes the dot from its layer and clears the handle.
 */
fun addCurrentUserPosition(
    currentSheet: BottomSheetEnums,
    currentUserPosition: GeoPoint?,
    mapView: MapView,
    canShowCurrentUserPosition: Boolean
) {
    if (!AppInitializer.info.mapConfig.showCurrentUserPosition)
        return

    val shouldAddCurrentUserPosition =
        currentSheet == BottomSheetEnums.OrderIsCreated && canShowCurrentUserPosition || currentSheet == BottomSheetEnums.None
    if (!shouldAddCurrentUserPosition) {
        MapSaves.instance.CURRENT_USER_POSITION_DOT?.let {
            MapSaves.instance.MAP_USER_LOCATION_LAYER?.remove(it)
        }
        MapSaves.instance.CURRENT_USER_POSITION_DOT = null
        return
    }
    currentUserPosition?.let {
        val currentUserPositionPoint = it.toPoint()
        // An existing dot only gets new geometry. Otherwise a plain View with the configured
        // drawable becomes the marker, in a "current_user_position" layer that is created once and
        // reused.
        currentUserPositionPoint?.let { point ->
            if (MapSaves.instance.CURRENT_USER_POSITION_DOT != null) {
                MapSaves.instance.CURRENT_USER_POSITION_DOT?.geometry = point
            } else {
                val markerView = View(mapView.context)
                markerView.background = ContextCompat.getDrawable(
                    mapView.context,
                    MapConfig.get().currentUserPositionImage
                )
                if (MapSaves.instance.MAP_USER_LOCATION_LAYER == null) {
                    MapSaves.instance.MAP_USER_LOCATION_LAYER =
                        mapView.map.addMapObjectLayer("current_user_position")
                }
                MapSaves.instance.CURRENT_USER_POSITION_DOT =
                    MapSaves.instance.MAP_USER_LOCATION_LAYER?.addPlacemark(
                        point,
                        ViewProvider(markerView)
                    )
            }
        }
    }
}

/**
 * Keeps the zoom at 1 or more: 0.4 becomes 1, while 3.2 stays 3.2.
 */
private fun Float.checkZoom(): Float {
    return if (this > 1f) {
        this
    } else {
        1f
    }
}
