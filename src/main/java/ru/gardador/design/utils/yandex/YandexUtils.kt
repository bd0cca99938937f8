package ru.gardador.design.utils.yandex

import com.yandex.mapkit.geometry.Point
import ru.gardador.api.data.GeoPoint
import ru.gardador.api.data.api.address.AddressData
import ru.gardador.design.data.AddressSearchDataExt

/**
 * Results are delivered through callbacks instead of return values.
 */
interface YandexUtils {

    /**
     * @param query ключ в виде адреса
     * @param center ближайшая точка
     * @param onAddressesLoaded отложенная реакция
     * */
    fun search(
        query: String, center: Point,
        onAddressesLoaded: ((List<AddressSearchDataExt>) -> Unit)
    )


    /**
     * Variant taking the app's GeoPoint instead of a map Point.
     */
    fun search(
        text: String,      //ключ адресс
        mapPoint: GeoPoint, //точка
        onAddressesLoaded: (List<AddressSearchDataExt>) -> Unit
        )

    /**
     * @param point точка на карте
     * @param onAddressesLoaded отложенная реакция с найденным адресом
     */
    fun decode(point: GeoPoint, onAddressesLoaded: (AddressData?) -> Unit)
}
