/*
 * Holds process-wide API settings and shared user state in one mutable object. init copies the
 * caller's URL, keys, versions, notification icon and geocoder key into the internal fields. Until
 * it runs, those strings stay empty, except the preset app version.
 */
package ru.gardador.api.prefs

import androidx.annotation.DrawableRes
import androidx.lifecycle.MutableLiveData
import kotlin.jvm.JvmStatic
import ru.gardador.api.R
import ru.gardador.api.data.GeoPoint
import ru.gardador.api.data.api.address.AddressData
import ru.gardador.api.data.api.support.FaqData
import ru.gardador.api.data.api.support.SupportProblem
import ru.gardador.api.data.api.user.UserInfo

object ApiVariables {

	@JvmStatic
	fun init(
			apiUrl: String,
			appSecret: String,
			apiVersion: String,
			apiSecretKey: String,
			@DrawableRes icon: Int,
			appVersion: String,
			geoCoderKey: String
	) {
		API_URL = apiUrl
		APP_SECRET = appSecret
		API_VERSION = apiVersion
		API_SECRET_KEY = apiSecretKey
		DEFAULT_NOTIFICATION_ICON = icon
		API_APP_VERSION= appVersion
		GEOCODER_KEY = geoCoderKey
	}

	internal var API_URL: String = ""
	internal var APP_SECRET: String = ""
	internal var API_VERSION: String = ""
	internal var API_APP_VERSION: String = "4.2.36"
	internal var API_SECRET_KEY: String = ""
	internal var GEOCODER_KEY: String = ""
	/**
	 * The HTTP geocoder that ApiUtils.decode calls; the start or a test may point it elsewhere.
	 */
	internal var GEOCODER_URL: String = "https://geocode-maps.yandex.ru/1.x"
	var DEFAULT_NOTIFICATION_ICON: Int = R.drawable.baseline_notifications_24


	var userPosition: GeoPoint = GeoPoint()

	var bundleUserPosition: GeoPoint = GeoPoint()
	var userAddress: AddressData = AddressData.DEFAULT
	val questions = mutableListOf<FaqData>()
	/**
	 * Replacing userInfo also posts its name to USER_NAME, so observers see the new name on the
	 * main thread soon after the setter returns.
	 */
	var userInfo: UserInfo = UserInfo()
		set(value) {
			field = value
			USER_NAME.postValue(value.name)
		}
	val problemsList: MutableList<SupportProblem> = mutableListOf()

	/**
	 * Starts as an empty string, so observers get a value before any user is set.
	 */
	val USER_NAME = MutableLiveData("")
}
