/*
 * Order statuses keyed by integer codes, resolved from raw values by processStatus.
 */
package ru.gardador.api.data.enums

enum class OrderStatus(var code: Int, var anotherCode: Int = code) {
    None(0),
    NullError(-1),
    DriverSearch(1),
    AggregatorSearch(31),
    WaitingDriver(3),
    WaitingClient(4),
    ClientInCar(5),
    Completed(6, 7),
    Canceled(8),
    WaitingRate(30)
}

/**
 * Matches either code or anotherCode, so 6 and 7 both give Completed, while null or unknown values
 * such as 2 give NullError.
 */
fun processStatus(status: Int?): OrderStatus =
    status?.let { stat ->
        OrderStatus.entries.find { it.code == stat || it.anotherCode == stat }
    } ?: OrderStatus.NullError
