/*
 * Extension helpers shared by the design layer: phone-number cleanup and masking built on a padded
 * substring helper, Compose modifiers for click handling and placement, conversions between the
 * app's GeoPoint types and MapKit points, and value animators that run on the main thread. The
 * phone formatters read fixed digit positions from a string of ten national digits, as produced by
 * unparsePhone, through rangeOrDefault, so shorter input yields shorter groups instead of
 * throwing. The remaining Context and View helpers wrap platform calls and pass any exception to
 * ExceptionCatcher.print rather than letting it reach the caller.
 */
package ru.gardador.design

import android.animation.ObjectAnimator
import android.animation.TimeInterpolator
import android.animation.TypeEvaluator
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.platform.LocalDensity
import androidx.core.animation.doOnEnd
import androidx.core.animation.doOnStart
import com.yandex.mapkit.geometry.Point
import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.contract
import ru.gardador.api.data.GeoPoint
import ru.gardador.api.data.GeoPointD
import ru.gardador.api.data.api.address.AddressToFull
import ru.gardador.api.data.api.address.SearchAddressResult
import ru.gardador.api.prefs.ApiVariables
import ru.gardador.api.utils.ExceptionCatcher
import ru.gardador.design.data.AddressSearchDataExt
import ru.gardador.design.data.AggregatorHintData
import ru.gardador.design.data.ItemGlobalScreenData

fun com.yandex.mapkit.geometry.Point.toGeoPoint(): GeoPoint =
    GeoPoint(latitude, longitude)

/**
 * Left-pads to two characters, e.g. 5 gives "05" and 12 gives "12".
 */
fun Int.toStr() = if (this <= 9) "0$this" else this.toString()

/**
 * Strips spaces, brackets, dashes, a "+7" or lone "+", and a leading "8"; "+7" is listed before
 * "+" so it is removed whole, e.g. "+7 (916) 123-45-67" becomes "9161234567". Null gives an empty
 * string.
 */
fun CharSequence?.unparsePhone(): CharSequence =
    this?.replace("(\\s|\\(|-|\\)|\\+7|\\+|^8)".toRegex(), "") ?: ""

// номер телефона +7 (XXX) ** ** XX
fun String.toMaskPhone(): String {
    if (this.isBlank())
        return ""

    val phoneMask = "+7 (%s) ** ** %s"
    // Expects ten digits without country code, e.g. "9161234567" gives "+7 (916) ** ** 67";
    // missing positions shrink the group, so "91" gives "+7 (91) ** ** ".
    val operator = this.rangeOrDefault(0..2)
    val last2 = this.rangeOrDefault(8..9)

    return phoneMask.format(operator, last2)
}

// номер телефона +7 XXX XXX XX XX
fun String.parseToMenu(): String {
    // Groups ten digits 3-3-2-2, e.g. "9161234567" gives "+7 916 123 45 67".
    val phoneMask = "+7 %s %s %s %s"
    val operator = this.rangeOrDefault(0..2)
    val range2 = this.rangeOrDefault(3..5)
    val code = this.rangeOrDefault(6..7)
    val range4 = this.rangeOrDefault(8..9)
    return phoneMask.format(operator,  range2, code, range4)
}

// номер телефона +7 (XXX) XXX XX XX
fun String.parseToSettingProfile(): String {
    // Same grouping with the operator code bracketed, e.g. "9161234567" gives "+7 (916) 123 45
    // 67".
    val phoneMask = "+7 (%s) %s %s %s"
    val operator = this.rangeOrDefault(0..2)
    val range2 = this.rangeOrDefault(3..5)
    val code = this.rangeOrDefault(6..7)
    val range4 = this.rangeOrDefault(8..9)
    return phoneMask.format(operator,  range2, code, range4)
}

/**
 * Out-of-range and negative indexes return defaultValue instead of throwing.
 */
fun String.charOrDefault(index: Int, defaultValue: String = ""): String {
    return this.getOrNull(index)?.toString() ?: defaultValue
}

/**
 * Each index outside the string appends defaultValue, so with the default "" the result is just
 * the existing part, e.g. "12345" with 3..5 gives "45".
 */
fun String.rangeOrDefault(range: IntRange, defaultValue: String = ""): String {
    var result = ""
    for (i in range) {
        val c = this.charOrDefault(i, defaultValue)
        result += c
    }
    return result
}

fun Modifier.clickWithoutAnimation(
    mustObserverAnotherClick: Boolean = true,
    onClick: () -> Unit
) = composed {
    // The interaction source is remembered so press state survives recomposition and can be
    // observed here.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()
    // While pressed and the flag is set, onClick runs during composition, so one tap can trigger
    // it on press and again through clickable on release.
    if (isPressed && mustObserverAnotherClick)
        onClick.invoke()

    // The wrapper is rebuilt only when the onClick instance changes.
    val callback = remember(onClick) {{ onClick() }}
    return@composed this.clickable(
        interactionSource = interactionSource,
        indication = null,
        onClick = callback
    )
}

/**
 * Attaches a no-op handler so taps are consumed with no ripple.
 */
fun Modifier.zeroClick(): Modifier {
    return this.clickWithoutAnimation { }
}

fun Modifier.populate(data: ItemGlobalScreenData) = composed {
    val density = LocalDensity.current
    // Size and position are in pixels and are converted to dp with the current density before
    // width and offset are applied.
    return@composed this.width(with(density) { data.size.width.toDp() })
        .offset(
            with(density) { data.position.x.toDp() },
            with(density) { data.position.y.toDp() }
        )
}

fun Modifier.populate(data: AggregatorHintData) = this.populate(data.position)

//region mapkit

fun GeoPoint.toPoint() = Point(latitude.toDouble(), longitude.toDouble())
fun GeoPointD.toPoint(): Point = Point(latitude, longitude)

/**
 * Each inner list is read as [lat, lon]; entries with fewer than two values are skipped and extra
 * values are ignored.
 */
fun List<List<Float>>?.toPatchList(): List<Point> {
    if (this == null) return emptyList()
    if (this.isEmpty()) return emptyList()
    val path = mutableListOf<Point>()
    this.forEach {
        val lat = it.getOrNull(0) ?: return@forEach
        val lon = it.getOrNull(1) ?: return@forEach
        val point = GeoPoint(lat, lon).toPoint()
        path.add(point)
    }
    return path
}

/**
 * Two or more addresses collapse to a count label, e.g. three gives "3 адреса"; one gives its
 * addressExt, none gives defaultValue.
 */
@JvmOverloads
fun List<AddressToFull>.getFormattedAddress(defaultValue: String = "") =
    if (this.size >= 2) "${this.size} адреса"
    else this.firstOrNull()?.addressExt ?: defaultValue

//endregion

//region animation

fun startAnimation(
    values: FloatArray,
    duration: Long = 300L,
    interpolator: TimeInterpolator = AccelerateDecelerateInterpolator(),
    onStart: () -> Unit = { },
    onEnd: () -> Unit = { },
    doOnUpdate: (Float) -> Unit,
) {
    // Posting to the main looper lets callers start animations from any thread; callbacks then run
    // on the main thread.
    Handler(Looper.getMainLooper()).post {

        // With no target object the animator only produces values, passed to doOnUpdate as Float.
        val valueAnimator = ObjectAnimator.ofFloat(*values).apply {
            this.duration = duration
            this.interpolator = interpolator
            doOnStart {
                onStart()
            }
            doOnEnd {
                onEnd()
            }
            addUpdateListener {
                val data = it.animatedValue as Float
                doOnUpdate(data)
            }
        }

        valueAnimator.start()
    }
}

fun startAnimationOfPoints(
    values: Array<GeoPointD>,
    duration: Long = 300L,
    interpolator: TimeInterpolator = AccelerateDecelerateInterpolator(),
    onStart: () -> Unit = { },
    onEnd: () -> Unit = { },
    doOnUpdate: (GeoPointD) -> Unit,
) {
    Handler(Looper.getMainLooper()).post {

        val animator = ObjectAnimator.ofObject(object: TypeEvaluator<GeoPointD> {
            override fun evaluate(
                fraction: Float,
                startValue: GeoPointD?,
                endValue: GeoPointD?
            ): GeoPointD? {
                // Linear interpolation per coordinate, e.g. from (55.0, 37.0) to (56.0, 38.0) at
                // fraction 0.5 gives (55.5, 37.5); a null start or end yields a default GeoPointD.
                if (startValue == null) return GeoPointD()
                val startLon = startValue.longitude
                val startLat = startValue.latitude
                val endLon = endValue?.longitude ?: return GeoPointD()
                val endLat = endValue.latitude
                val lat = startLat + fraction * (endLat - startLat)
                val lon = startLon + fraction * (endLon - startLon)
                return GeoPointD(lat, lon)
            }
        }, *values).apply {
            this.duration = duration
            this.interpolator = interpolator
            doOnStart {
                onStart()
            }
            doOnEnd {
                onEnd()
            }
            addUpdateListener {
                // The cast holds because the evaluator only returns GeoPointD values.
                val data = it.animatedValue as GeoPointD
                doOnUpdate(data)
            }
        }

        animator.start()
    }
}

//endregion

fun GeoPoint?.noZero(): Boolean {
    if (this == null) return false
    // False when either coordinate is exactly zero, not only when both are.
    return latitude != 0.0f && longitude != 0.0f
}

/**
 * Gives Java callers a plain static function name for the nullable check.
 */
@JvmName("noZeroOf")
fun noZero(point: GeoPoint?) = point.noZero()

@OptIn(ExperimentalContracts::class)
fun GeoPointD?.noZero(): Boolean {
    // The contract lets Kotlin callers smart-cast the receiver to non-null after a true result.
    contract { returns(true) implies (this@noZero != null) }
    if (this == null) return false
    return latitude != 0.0 && longitude != 0.0
}

@OptIn(ExperimentalContracts::class)
fun GeoPointD?.isZero(): Boolean {
    // True for null or when both coordinates are zero; a point with one zero coordinate is not
    // zero here, unlike noZero.
    contract { returns(false) implies (this@isZero != null) }
    if (this == null) return true
    return latitude == 0.0 && longitude == 0.0
}

/**
 * The default position is read from ApiVariables at each call, and every result is converted
 * against the same position.
 */
fun List<SearchAddressResult>?.convertToAddressExt(
    currentUserPosition: GeoPoint = ApiVariables.userPosition
): List<AddressSearchDataExt> {
    if (this == null) return emptyList()
    if (this.isEmpty()) return emptyList()

    return mutableListOf<AddressSearchDataExt>()
        .apply {
            this@convertToAddressExt.forEach {
                val converted = AddressSearchDataExt.from(it, currentUserPosition)
                this.add(converted)
            }
        }
}

fun Context.openUserDial(phoneNumber: String) {
    try {
        // Adds the "+" the dialer URI expects when missing, e.g. "79161234567" becomes
        // "tel:+79161234567".
        val number = if (!phoneNumber.startsWith("+")) "+$phoneNumber"else phoneNumber
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$number"))
        startActivity(intent)
    } catch (e: Exception) {
        // Covers startActivity failures such as no app able to handle the intent.
        ExceptionCatcher.print(e)
    }
}

fun View.onSizeChange(runnable: (android.graphics.Point) -> Unit) : View {
    this.addOnLayoutChangeListener { _, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
        val newRect = Rect(left, top, right, bottom)
        val oldRect = Rect(oldLeft, oldTop, oldRight, oldBottom)
        // Compares dimensions only, so moving the view without resizing does not call runnable.
        val sizeChanged = newRect.width() != oldRect.width() || newRect.height() != oldRect.height()
        if (sizeChanged) {
            val size = android.graphics.Point(newRect.width(), newRect.height())
            runnable(size)
        }
    }
    // Returns the view for call chaining.
    return this
}

fun Context.sharePromo(inviteText: String) {
    // Blank text returns early without opening the share sheet.
    if (inviteText.isBlank()) return
    try {
        val sendIntent: Intent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_TEXT, inviteText)
            type = "text/plain"
        }
        // A chooser with no title always shows the app picker.
        val shareIntent = Intent.createChooser(sendIntent, null)
        startActivity(shareIntent)
    } catch (e: Exception) {
        ExceptionCatcher.print(e)
    }
}

fun Context.copyToClipboard(text: String?) {
    if (text == null) return
    try {
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clip label is empty; only the text matters.
        val clip = ClipData.newPlainText("", text)
        clipboard.setPrimaryClip(clip)
    } catch (e: Exception) {
        ExceptionCatcher.print(e)
    }
}
