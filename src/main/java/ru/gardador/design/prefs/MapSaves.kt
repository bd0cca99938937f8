/*
 * Keeps map screen state in one shared MapSaves object: placemark and layer references, camera
 * data, and LiveData streams that screen code can observe for driver movement, route polygons,
 * target points and UI flags. getInstance creates the object lazily, and processExitProfile drops
 * it so the next call builds a fresh one with default values. The companion fields currentMapPoint
 * and canObservePosition sit outside the object and keep their values across that reset.
 */
package ru.gardador.design.prefs

import android.graphics.Point

import androidx.lifecycle.MutableLiveData

import com.yandex.mapkit.map.CameraListener
import com.yandex.mapkit.map.CameraPosition
import com.yandex.mapkit.map.MapObjectCollection
import com.yandex.mapkit.map.PlacemarkMapObject

import ru.gardador.api.data.GeoPoint
import ru.gardador.api.data.GeoPointD
import ru.gardador.api.data.api.address.AddressData
import ru.gardador.api.data.api.address.GlobalAddressData

class MapSaves {

    companion object {

        @Volatile
        private var INSTANCE: MapSaves? = null

        var currentMapPoint = GeoPoint()
        var canObservePosition = false
        /**
         * JvmName keeps this JVM method name from clashing with the setter Kotlin already
         * generates for canObservePosition.
         */
        @JvmName("putCanObservePosition")
        fun setCanObservePosition(value: Boolean) { canObservePosition = value }

        @JvmStatic
        fun getInstance(): MapSaves {
            // Lazily created shared instance
            return INSTANCE ?: synchronized(this) {
                // The second null check inside the lock stops two threads that both saw null from
                // each creating an instance; @Volatile makes the assigned value visible to other
                // threads.
                INSTANCE ?: MapSaves().also { INSTANCE = it }
            }
        }
        val instance: MapSaves @JvmName("instance") get() = getInstance()

        @JvmStatic
        fun processExitProfile() {
            // Code still holding the old object keeps its state; only later getInstance calls get
            // new defaults.
            INSTANCE = null
        }
    }

    //Точки маршрута для карты
    var preloadedAddress: AddressData? = null
    var preloadedPopularAddresses: List<AddressData> = listOf()
    var ORDER_POINT:CameraPosition? = null
    val CENTERED_ADDRESSES:MutableList<GlobalAddressData> = mutableListOf()
    var MAP_ZOOM_FRACTION = 0.7f
    var START_POINT:PlacemarkMapObject? = null
    var END_POINT:PlacemarkMapObject? = null
    var TARGET_PLACEMARK:PlacemarkMapObject? = null
    var TARGET_FROM_PLACEMARK:PlacemarkMapObject? = null
    var ORIGINAL_SIZE:android.graphics.Point? = null
    var DRIVER_PLACEMARK:PlacemarkMapObject? = null
    var CURRENT_USER_POSITION_DOT:PlacemarkMapObject? = null
    var MAP_USER_LOCATION_LAYER:MapObjectCollection? = null
        set(value) {field = value}
        get() {return field}
    var mapListener: CameraListener? = null
    //Тут уходят на отрисовку полигоны
    val YA_MAP_CAR_PATCHES = MutableLiveData<List<com.yandex.mapkit.geometry.Point>>(listOf())
    //пробуем сохранить это значение, что бы восстановить полигоны после поворота
    val YA_MAP_CAR_PATCHES_SAVED_INSTANCE:MutableList<com.yandex.mapkit.geometry.Point> = mutableListOf()
    val CLASS_AUTO:MutableLiveData<String> = MutableLiveData("1")
    val CAN_CHANGE_VIEW_TO_CAMERA = MutableLiveData(false)
    val CAN_SHOW_MOVE_TO_ORDER: MutableLiveData<Boolean> = MutableLiveData(false)
        var CAN_SHOW_MOVE_TO_ORDER_SAVED_STATE = false
    //slider
    val MAP_BOTTOM_MARGIN = MutableLiveData(0f)
    //map
    var OLD_ANIMATED_POINT_VALUE: GeoPointD? = null
    var PATCHES_IS_DRAW = false

    //позиция машины на карте
    val NEW_DRIVER_POINT = MutableLiveData<GeoPointD>(null)
    val OLD_DRIVER_POINT = MutableLiveData<GeoPointD>(null)
    val TARGET_POINT = MutableLiveData<GeoPoint>(null)
    /**
     * Declared var, so replacing the LiveData object would leave existing observers attached to
     * the old one.
     */
    var CAN_SHOW_CURRENT_USER_POSITION = MutableLiveData(false)
    var CURRENT_USER_POSITION = MutableLiveData<GeoPoint>(null)
    val TARGET_CURRENT_POINT = MutableLiveData<GeoPoint>(null)
    val TARGET_POINT_IS_FROM = MutableLiveData(false)
    //точка быстрого перемещения карты
    var MAP_FAST_MOVE_GEO_POINT = MutableLiveData<GeoPoint>(null)
    //подсказываем всему на экране, что можно убрать - угол, окно поиска адреса, что либо ещё
    val MUST_CLEAR_MAP = MutableLiveData(false)
    var pointToFastSearch: GeoPoint? = null
    var POINT_TO_FAST_IS_USED = false
    var POINT_TO_FAST_MOVE = GeoPoint()
    val CAN_CHANGE_POSITION = MutableLiveData(false)
}
