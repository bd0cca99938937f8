/*
 * Serves as the shared parent for the app's screens. It covers navigation after splash, login and
 * welcome; one-shot location reads that update the stored user position; a permission-gated image
 * pick that copies the chosen image into the support file; short sound cues for order states; and
 * background preloading of the address and popular addresses near a point. Image picking flows
 * from pickImageToSupport through the permission launcher when needed to pickImageToSupp and the
 * picker callback, which writes the bytes on an IO coroutine and publishes the name and a flag
 * through the two LiveData fields. Jobs started by runThread are kept in threadPool and cancelled
 * in onDestroy, together with the player, audio focus, location helper and Google client.
 */
package ru.gardador.design.base

import android.content.Intent
import android.content.IntentSender
import android.location.Location
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.PendingResult
import com.google.android.gms.common.api.Status
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResult
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.tasks.Task
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.onEach
import ru.gardador.api.data.AppSettings
import ru.gardador.api.data.GeoPoint
import ru.gardador.api.data.RoomAddress
import ru.gardador.api.data.RoomPopularAddress
import ru.gardador.api.data.ToastHostFactory
import ru.gardador.api.data.api.LoginResult
import ru.gardador.api.data.api.address.GlobalAddressData
import ru.gardador.api.dagger.InjectActivity
import ru.gardador.api.handleCatchAndCollect
import ru.gardador.api.interfaces.DebugItem
import ru.gardador.api.prefs.ApiVariables
import ru.gardador.api.room.repos.AddressesRepo
import ru.gardador.api.utils.AppUtils
import ru.gardador.api.utils.ExceptionCatcher
import ru.gardador.api.utils.modules.LogUtils
import ru.gardador.api.utils.modules.PermissionUtils
import ru.gardador.design.R
import ru.gardador.design.activities.ActivityCashbackBanner
import ru.gardador.design.activities.ActivityLogin
import ru.gardador.design.activities.ActivityMain
import ru.gardador.design.activities.ActivitySplash
import ru.gardador.design.activities.ActivitySubscriptionBanner
import ru.gardador.design.activities.ActivityWebView
import ru.gardador.design.activities.ActivityWelcome
import ru.gardador.design.config.AppInitializer
import ru.gardador.design.enums.AudioState
import ru.gardador.design.extensions.findNearObject
import ru.gardador.design.models.SyncModel
import ru.gardador.design.noZero
import ru.gardador.design.prefs.AppVars
import ru.gardador.design.prefs.MapSaves
import ru.gardador.design.prefs.SyncProtoRes
import ru.gardador.design.prefs.Variables
import ru.gardador.design.utils.FirebaseUtils
import ru.gardador.design.utils.LocationHelper
import ru.gardador.design.utils.NotificationsUtils
import java.io.InputStream

abstract class BaseActivity : InjectActivity(), DebugItem {

    companion object {
        /**
         * Request code passed to startResolutionForResult in showDialogGoogle.
         */
        private const val GGL_CLIENT_LOCATION_DIALOG_RC = 199
    }

    /**
     * The setter is protected, so only subclasses assign it; exitFromProfile disposes whatever
     * they set.
     */
    var syncModel: SyncModel? = null
        protected set

    /**
     * Delayed job that releases the player two seconds after a sound starts; releasePlayer cancels
     * it so an older timer cannot cut off a newer sound.
     */
    private var lastCheckPlayerJob: Job? = null
    /**
     * Helper created by checkLocation; each call disposes the previous one before replacing it,
     * and onDestroy disposes the last one.
     */
    private var locationManager: LocationHelper? = null

    /**
     * Makes preloadData start its work at most once per activity instance; nothing in this class
     * resets it.
     */
    private var dataIsStartPreload: Boolean = false

    /**
     * Lazy, so the system service is looked up only when audio is first played or focus is
     * abandoned; the result may be null, hence the safe calls.
     */
    private val audioManager by lazy {
        ContextCompat.getSystemService(this, AudioManager::class.java)
    }
    private var apiClient: GoogleApiClient? = null
    private var mPlay: MediaPlayer? = null
    /**
     * Jobs from runThread, cancelled and cleared in onDestroy; finished jobs are not removed
     * earlier, so the list grows with each call until then.
     */
    private val threadPool = arrayListOf<Job>()
    val notificationsUtils by lazy {
        NotificationsUtils(this)
    }

    /**
     * Permission set checked before launching the picker and checked again in the permission
     * callback.
     */
    private val permissions: Array<String> = AppUtils.getPermissionReadImage()
    /**
     * Set to true by the picker callback after the image bytes are written; the matching file name
     * is posted to stateUploadSupportFileName just before.
     */
    var stateUploadSupportFile = MutableLiveData(false)
    var stateUploadSupportFileName = MutableLiveData("")

    /**
     * For content URIs, reads DISPLAY_NAME from the first row of the provider's cursor. Otherwise,
     * or when there is no row or column, it falls back to the last path segment: a path
     * /storage/pics/a.jpg gives a.jpg. A failed query returns an empty string without trying the
     * path, and a null path also gives an empty string.
     */
    private fun getFileName(uri: Uri): String {
        try {
            if (uri.scheme == "content") {
                contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                    if (cursor.moveToFirst()) {
                        val index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                        // getColumnIndex returns -1 when the provider lacks the column, so the
                        // path fallback below is used then.
                        if (index >= 0) return cursor.getString(index)
                    }
                }
            }
        } catch (e: Exception) {
            ExceptionCatcher.print(e)
            return ""
        }

        return try {
            val path = uri.path
            // lastIndexOf returns -1 when there is no slash, so the +1 starts substring at 0 and
            // keeps the whole path.
            path?.substring(path.lastIndexOf('/') + 1) ?: ""
        } catch (e: Exception) {
            ExceptionCatcher.print(e)
            ""
        }
    }


    /**
     * The callback ignores the per-permission result map and re-checks the full set, so picking
     * continues only if every permission is now granted.
     */
    private val requestPermissionReadImages = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) {
        val permissionUtils = PermissionUtils(this@BaseActivity)
        if (permissionUtils.hasPermissions(*permissions)) {
            pickImageToSupp()
        } else {
            ToastHostFactory.newInstance(this@BaseActivity).show("Предоставьте разрешения для чтения изображений")
        }
    }

    /**
     * A null uri means the picker was closed without a choice, and nothing happens then.
     */
    private val pickImageRequest = registerForActivityResult(
        ActivityResultContracts.PickVisualMedia()
    ) { uri ->
        if (uri != null) {
            LogUtils.saveLog("pickImageRequest", uri.toString())
            // Reading and writing run on an IO coroutine via runThread, which keeps the UI thread
            // free and tracks the job for cancellation in onDestroy.
            runThread {
                var imageStream: InputStream? = null
                try {
                    imageStream = contentResolver.openInputStream(uri)
                    // The whole image is read into memory before it is written. If openInputStream
                    // returns null, the !! throws, the catch below logs it, and both LiveData
                    // values stay unchanged.
                    val imageByteArray = imageStream!!.readBytes()
                    storageUtils.supportFile.writeBytes(imageByteArray)
                    try {
                        withContext(Dispatchers.IO) {
                            imageStream?.close()
                        }
                    } catch (e: Exception) {
                        ExceptionCatcher.print(e)
                    }
                    // The name is posted before the flag, so an observer reacting to the flag gets
                    // the matching name first.
                    val name = getFileName(uri)
                    stateUploadSupportFileName.postValue(name)
                    stateUploadSupportFile.postValue(true)
                } catch (e: Exception) {
                    ExceptionCatcher.print(e)
                } finally {
                    // the stream is closed again here so it is released on every path
                    try {
                        withContext(Dispatchers.IO) {
                            imageStream?.close()
                        }
                    } catch (e: Exception) {
                        ExceptionCatcher.print(e)
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            // AppCompat applies the default night mode across the process, so every screen created
            // forces the light theme.
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        } catch (e: Exception) {
            ExceptionCatcher.print(e)
        }
    }

    /**
     * Chooses the next screen from stored settings. With no token, it goes to login if the welcome
     * screen is skipped and to welcome otherwise. With a token, a login error clears user data and
     * goes to login; otherwise main opens with pushUrl under PUSH_URL_OPEN. Example: token
     * present, hasLoginError false, pushUrl "x" opens ActivityMain carrying "x".
     */
    fun processScreens(hasLoginError: Boolean, pushUrl: String = "") {
        runOnUiThread {
            val userToken = settingUtils.readSetting().token
            val skipWelcomeScreen = settingUtils.readSetting().skipWelcomeScreen
            if (userToken.isBlank()) {
                if (skipWelcomeScreen) {
                    startActivity(Intent(this@BaseActivity, ActivityLogin::class.java))
                } else {
                    startActivity(Intent(this@BaseActivity, ActivityWelcome::class.java))
                }
            } else {
                if (hasLoginError) {
                    settingUtils.clearUserData()
                    startActivity(Intent(this@BaseActivity, ActivityLogin::class.java))
                } else {
                    val i = Intent(this@BaseActivity, ActivityMain::class.java)
                    i.putExtra(ActivitySplash.PUSH_URL_OPEN, pushUrl)
                    startActivity(i)
                }
            }
            // Finishing after starting the next activity removes this screen from the back stack
            // on every branch.
            finish()
        }
    }

    /**
     * Takes a single update: both the first lambda and the location lambda dispose the helper, so
     * it stops after the first result. A received fix is stored in appSettings.lastUserPosition
     * and ApiVariables.userPosition.
     */
    fun checkLocation() {
        try {
            locationManager?.dispose()
            locationManager = LocationHelper.newInstance(this@BaseActivity)
            locationManager?.requestLocationUpdates({
                log("disposing object location helper")
                locationManager?.dispose()
            }) { location ->
                val geoPoint = GeoPoint(location)
                appSettings = appSettings.apply {
                    this.lastUserPosition = geoPoint
                }
                ApiVariables.userPosition = geoPoint
                log("disposing object location helper")
                locationManager?.dispose()
            }
        } catch (e: Exception) {
            ExceptionCatcher.print(e)
        }
    }

    /**
     * Uses the last known location instead of live updates. A non-null fix also sets the map's
     * fast-move point and marks it unused. A null fix changes nothing, and the helper is disposed
     * either way.
     */
    fun checkLocationInvariant() {
        try {
            val flpc = LocationHelper.newInstance(this@BaseActivity)
            flpc.getLastLocation { location ->
                if (location != null) {
                    val userPos = GeoPoint(location)
                    LogUtils.saveLog("SPLASH_SCREEN", "invariant user location $userPos")
                    MapSaves.instance.POINT_TO_FAST_MOVE = userPos
                    MapSaves.instance.POINT_TO_FAST_IS_USED = false
                    appSettings = appSettings.apply {
                        this.lastUserPosition = userPos
                    }
                    ApiVariables.userPosition = userPos
                }
                flpc.dispose()
            }
        } catch (e: Exception) {
            ExceptionCatcher.print(e)
        }
    }

    /**
     * Rebuilds appSettings from the login result but carries over showHintDialogAggregatorInfo
     * from the previous settings, so that preference survives a new login. The next screen is
     * chosen in order: subscription banner first, then cashback banner, otherwise main.
     */
    fun processUserInfo(loginResult: LoginResult?, userPhone: String) {
        if (loginResult == null) {
            ToastHostFactory.newInstance(this@BaseActivity).show("Произошла ошибка")
        } else {
            appSettings = AppSettings.fromUserData(loginResult, userPhone).apply {
                showHintDialogAggregatorInfo = appSettings.showHintDialogAggregatorInfo
            }
            // FcmService.onNewToken sends a token only once logged in: the token is sent now (not on the
            // activity's threads, which end when it finishes below).
            ru.gardador.api.runThread { workUtils.sendFcmToken(FirebaseUtils.getToken()) }
            runOnUiThread {
                if (AppVars.instance.subscribeCanShow) {
                    startActivity(Intent(this@BaseActivity, ActivitySubscriptionBanner::class.java))
                } else if (AppVars.instance.canShowCashback) {
                    startActivity(Intent(this@BaseActivity, ActivityCashbackBanner::class.java))
                } else {
                    startActivity(Intent(this@BaseActivity, ActivityMain::class.java))
                }
                finish()
            }
        }
    }

    /**
     * When the welcome screen was opened at start, continues to login or main depending on the
     * stored token; otherwise it only finishes this activity.
     */
    fun processWelcomeScreen() {
        runOnUiThread {
            if (AppInitializer.getInfo().welcomeScreen.calledFromStart) {
                if (settingUtils.readSetting().token.isBlank()) {
                    startActivity(Intent(this@BaseActivity, ActivityLogin::class.java))
                } else {
                    startActivity(Intent(this@BaseActivity, ActivityMain::class.java))
                }
            }
            finish()
        }
    }

    /**
     * Asks Play services whether the current location settings satisfy a high-accuracy request. On
     * RESOLUTION_REQUIRED it shows the system dialog; every other status code is ignored.
     */
    fun showDialogGoogle() {
        try {
            // Disconnects any client from an earlier call before building a new one, so repeated
            // calls keep a single client.
            apiClient?.disconnect()
            apiClient = GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(object : GoogleApiClient.ConnectionCallbacks {
                    override fun onConnected(p0: Bundle?) {

                    }

                    override fun onConnectionSuspended(p0: Int) {
                        apiClient?.connect()
                    }

                })
                .addOnConnectionFailedListener {

                }
                .build()
            apiClient?.connect()
            val locationRequest: LocationRequest = LocationRequest.create().also {
                it.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
                // Interval of 30 000 ms and fastest interval of 5 000 ms.
                it.interval = 30 * 1000
                it.fastestInterval = 5 * 1000
            }
            val builder: LocationSettingsRequest.Builder = LocationSettingsRequest.Builder().addLocationRequest(locationRequest).apply {
                setAlwaysShow(true)
            }
            val result: PendingResult<LocationSettingsResult> =
                LocationServices.SettingsApi.checkLocationSettings(apiClient!!, builder.build())
            result.setResultCallback { res ->
                val status: Status = res.status
                when (status.statusCode) {
                    LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> try {
                        status.startResolutionForResult(this, GGL_CLIENT_LOCATION_DIALOG_RC)
                        return@setResultCallback
                    } catch (_: IntentSender.SendIntentException) {
                        return@setResultCallback
                    }
                    else -> return@setResultCallback
                }
            }
        } catch (e: Exception) {
            ExceptionCatcher.print(e)
        }
    }

    /**
     * Entry point for attaching an image. It launches the picker directly when all read
     * permissions are held; otherwise it requests them and the permission callback continues.
     */
    fun pickImageToSupport() {
        val permissionUtils = PermissionUtils(this)
        if (permissionUtils.hasPermissions(*permissions)) {
            pickImageToSupp()
        } else {
            requestPermissionReadImages.launch(permissions)
        }
    }

    private fun pickImageToSupp() {
        // ImageOnly limits the system photo picker to images.
        val request = PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
        pickImageRequest.launch(request)
    }

    fun openWebView(urlToOpen: String, useTitle: Boolean = false) {
        val intent = Intent(this, ActivityWebView::class.java)
        intent.putExtra("URL_TO_OPEN", urlToOpen)
        intent.putExtra("USE_TITLE", useTitle)
        startActivity(intent)
    }

    /**
     * Reads the fused provider's last location and updates only the map's fast-move point, not
     * appSettings or ApiVariables. lastLocation can complete with null, which the let skips, and
     * failures are ignored.
     */
    fun loadUserPointToMap() {
        try {
            val fusedLocationClient: FusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this)
            val location: Task<Location> = fusedLocationClient.lastLocation
            location.addOnSuccessListener {
                it?.let {
                    val userPos = GeoPoint(it)
                    LogUtils.saveLog("SPLASH_SCREEN", "user location $userPos")
                    MapSaves.instance.POINT_TO_FAST_MOVE = userPos
                    MapSaves.instance.POINT_TO_FAST_IS_USED = false
                }
            }.addOnFailureListener {

            }
        } catch (e: Exception) {
            ExceptionCatcher.print(e)
        }
    }

    /**
     * Clears the local data stores and the singleton variable holders, removes the Firebase token
     * and disposes syncModel before returning to login. A failing dispose is logged and does not
     * stop the exit.
     */
    fun exitFromProfile() {
        workUtils.clearRoom()
        Variables.processExitProfile()
        SyncProtoRes.processExitProfile()
        AppVars.processExitProfile()
        MapSaves.processExitProfile()
        FirebaseUtils.removeToken()
        try {
            syncModel?.dispose()
        } catch (e: Exception) {
            ExceptionCatcher.print(e)
        }
        runOnUiThread {
            // Client options and user data are cleared on the UI thread just before login starts.
            cacheUtils.writeClientOptions(null)
            settingUtils.clearUserData()
            startActivity(Intent(this@BaseActivity, ActivityLogin::class.java))
            finish()
        }
    }

    /**
     * Focus is given up only on permanent loss; gain and transient loss are only logged.
     */
    private val afChangeListener: AudioManager.OnAudioFocusChangeListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
        when (focusChange) {
            AudioManager.AUDIOFOCUS_GAIN -> {
                LogUtils.saveLog("playAudio", "....audio focus gain in listener......")
            }
            AudioManager.AUDIOFOCUS_LOSS -> {
                LogUtils.saveLog("playAudio", "....audio focus loss in listener......")
                audioManager?.abandonAudioFocus(afChangeListener)
            }
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                LogUtils.saveLog("playAudio", "....audio focus loss transient in listener......")
            }
        }
    }

    /**
     * Plays a cue only while the activity is resumed, and only when the state differs from the
     * last one stored in Variables, so repeated updates with the same state stay silent. None
     * resets the stored state without sound, so the next state plays even if it matches the one
     * before None. Example: DriverWait, DriverWait, None, DriverWait plays twice.
     */
    fun playAudio(audioState: AudioState) {
        try {

            // The stored state is not updated on this early return, so the same state can still
            // sound once the screen is resumed.
            if (lifecycle.currentState != Lifecycle.State.RESUMED) {
                return
            }

            if (audioState == Variables.instance.OLD_AUDIO_STATE) {
                return
            }

            val resId = when (audioState) {
                AudioState.None -> {
                    Variables.instance.OLD_AUDIO_STATE = AudioState.None
                    return
                }
                AudioState.DriverWait -> R.raw.driverwait
                AudioState.DriverFound -> R.raw.driverfound
                AudioState.CancelOrder -> R.raw.cancelorder
            }

            // The state is stored before playing, so a denied focus request still counts as played
            // for this state.
            Variables.instance.OLD_AUDIO_STATE = audioState

            playAudio(resId)

        } catch (e: Exception) {
            ExceptionCatcher.print(e)
        }
    }

    /**
     * Requests transient focus on the music stream. Only when focus is granted does it stop any
     * current sound, start the new one and schedule a release plus focus abandonment 2000 ms
     * later. If creating or starting fails, the player is released and focus returned at once.
     */
    private fun playAudio(file: Int) {
        audioManager?.let { am ->
            val result = am.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                LogUtils.saveLog("playAudio", "focus granted")
                try {
                    releasePlayer()
                    mPlay = MediaPlayer.create(this, file)
                    mPlay?.start()
                    // lifecycleScope ties the timer to the activity, and the job is kept so
                    // releasePlayer can cancel it when a newer sound replaces this one.
                    lastCheckPlayerJob = lifecycleScope.launch {
                        delay(2000)
                        releasePlayer()
                        am.abandonAudioFocus(afChangeListener)
                    }
                } catch (e: Exception) {
                    ExceptionCatcher.print(e)
                    releasePlayer()
                    am.abandonAudioFocus(afChangeListener)
                }
            }
        }
    }

    /**
     * Works when no player exists. Stop and release have separate guards, so a failed stop still
     * reaches release, and the field is nulled either way.
     */
    private fun releasePlayer() {
        lastCheckPlayerJob?.cancel()
        lastCheckPlayerJob = null
        try {
            mPlay?.stop()
        } catch (e: Exception) {
            ExceptionCatcher.print(e)
        }
        try {
            mPlay?.release()
        } catch (e: Exception) {
            ExceptionCatcher.print(e)
        }
        mPlay = null
    }

    /**
     * Launches on a fresh IO scope rather than lifecycleScope, so the job ends only through
     * onDestroy's pass over threadPool or through the returned Job.
     */
    fun runThread(block: suspend CoroutineScope.() -> Unit): Job {
        val thread = CoroutineScope(Dispatchers.IO).launch(block = block)
        threadPool.add(thread)
        return thread
    }

    /**
     * Each cleanup group has its own try, so one failure does not skip the others; super.onDestroy
     * runs last.
     */
    override fun onDestroy() {
        releasePlayer()
        try {
            audioManager?.abandonAudioFocus(afChangeListener)
            apiClient?.disconnect()
        } catch (e: Exception) {
            ExceptionCatcher.print(e)
        }
        try {
            log("ondes disposing object location helper")
            locationManager?.dispose()
        } catch (e: Exception) {
            ExceptionCatcher.print(e)
        }
        try {
            threadPool.forEach {
                try {
                    it.cancel()
                } catch (e: Exception) {
                    ExceptionCatcher.print(e)
                }
            }
            threadPool.clear()
        } catch (e: Exception) {
            ExceptionCatcher.print(e)
        }
        super.onDestroy()
    }

    /**
     * Starts two independent IO coroutines in lifecycleScope, one for the point's address and one
     * for popular addresses; they run in parallel and are cancelled with the activity's lifecycle.
     */
    protected fun preloadData(point: GeoPoint) {
        if (dataIsStartPreload) return
        dataIsStartPreload = true
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                preloadPointInfo(point)
            }
        }
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                preloadPopularAddresses(point)
            }
        }
    }

    /**
     * Returns early unless noZero accepts the point. It checks the local cache via findNearObject
     * first, and a hit fills the shared address holders without a network call. On a miss, the
     * decoded result fills the same holders and is inserted into addressesDao, so a later preload
     * can find it locally.
     */
    private suspend fun preloadPointInfo(point: GeoPoint) {
        if (!noZero(point)) return
        val addressesRepo = AddressesRepo(addressesDao)
        val address = addressesRepo.findNearObject(point)
        if (address != null) {
            ApiVariables.userAddress = address.toAddressData()
            MapSaves.instance.preloadedAddress = address.toAddressData()
            LogUtils.saveLog("preloadAddressFromPoint", ApiVariables.userAddress.toString())
            Variables.instance.addressFromPreloaded(address.toAddressData() as GlobalAddressData)
            return
        }
        apiUtils.decode(point, "splash preload").onEach {
            if (it != null) {
                val roomAddress = RoomAddress.from(it)
                MapSaves.instance.preloadedAddress = it
                ApiVariables.userAddress = roomAddress.toAddressData()
                Variables.instance.addressFromPreloaded(it as GlobalAddressData)
                LogUtils.saveLog("preloadAddressFromPoint", ApiVariables.userAddress.toString())
                addressesDao.insert(roomAddress)
            }
        }.handleCatchAndCollect()
    }

    /**
     * A null result becomes an empty list, which still overwrites preloadedPopularAddresses. The
     * database insert happens only when at least one address came back, each stored together with
     * the requesting point.
     */
    private suspend fun preloadPopularAddresses(point: GeoPoint) {
        if (!noZero(point)) return
        apiUtils.getPopularAddresses(point).onEach {
            val result = it.result.orEmpty()
            MapSaves.instance.preloadedPopularAddresses = result
            val rPopularAddressesList = arrayListOf<RoomPopularAddress>().apply {
                result.forEach {
                    add(RoomPopularAddress.from(it as GlobalAddressData, point))
                }
            }
            if (rPopularAddressesList.isNotEmpty()) {
                popularAddressesDao.insert(rPopularAddressesList)
            }
        }.handleCatchAndCollect()
    }

}
