package ru.gardador.design.activities

import com.yandex.mapkit.mapview.MapView
import ru.gardador.api.data.GeoPoint
import ru.gardador.design.models.SearchModel

/**
 * The map's camera callback of ActivityMain: every camera change goes to onMapSettled.
 */
internal class MainContent(
    private val main: ActivityMain,
    private val searchModel: SearchModel,
) : (GeoPoint, MapView, Boolean) -> Unit {

    override fun invoke(point: GeoPoint, mapView: MapView, finished: Boolean) {
        main.onMapSettled(searchModel, point, mapView, finished)
    }
}
