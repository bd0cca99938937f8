package ru.gardador.api.interfaces

interface INetworkCallback {

	/**
	 * Событие, когда сеть появилась или исчезла
	 *
	 * @param hasConnection состояние сети
	 * */

	fun onNetworkChange(hasConnection: Boolean)
}
