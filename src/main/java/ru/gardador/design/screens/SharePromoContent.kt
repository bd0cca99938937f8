/*
 * Renders a referral screen as one Compose function: a back button, a heading, an explanation with
 * a tappable details link, an image, the user's promo code, and buttons for sharing, statistics
 * and the full terms. On entry it requests the invite text once and passes each emission to a
 * collector built from the settings utilities, so the share button normally finds the text already
 * stored. If the text is still blank when tapped, preloadAndShare fetches the promo code in the
 * screen's coroutine scope. While it does, a shared boolean state shows a dimming progress
 * overlay. All three web pages open in ActivityWebView with the same pair of intent extras.
 */
package ru.gardador.design.screens

import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlin.text.isBlank
import ru.gardador.api.handleCatchAndCollect
import ru.gardador.api.interfaces.ToastHost
import ru.gardador.api.utils.modules.ApiUtils
import ru.gardador.api.utils.modules.SettingUtils
import ru.gardador.design.R
import ru.gardador.design.activities.ActivityWebView
import ru.gardador.design.clickWithoutAnimation
import ru.gardador.design.components.BrandText
import ru.gardador.design.config.UiConfig
import ru.gardador.design.copyToClipboard
import ru.gardador.design.extensions.findActivity
import ru.gardador.design.extensions.rememberApiUtils
import ru.gardador.design.extensions.rememberSettingUtils
import ru.gardador.design.extensions.rememberToastHost
import ru.gardador.design.sharePromo
import ru.gardador.design.theme.COLOR_BLACK
import ru.gardador.design.utils.getAdoptFontSize

/**
 * Takes no parameters: everything comes from composition locals and remember helpers. It must be
 * called inside a composition whose LocalContext leads to an activity, because the back button
 * finishes that activity.
 */
@Composable
fun SharePromoContent() {
    val context = LocalContext.current
    val apiUtils = rememberApiUtils()
    val settingUtils = rememberSettingUtils()
    // Property delegation to settingUtils means each read of appSettings goes through its
    // getValue. Click handlers below therefore read settings at tap time, not a copy taken during
    // composition.
    var appSettings by settingUtils
    val systemUiController = rememberSystemUiController()
    val scope = rememberCoroutineScope()
    val toastHost = rememberToastHost()
    // Holds 90% of the explanation text's measured height, converted to dp and rewritten on every
    // size change of that text. For example, a 400 px tall text at density 2.0 gives 360 px,
    // stored as 180 dp.
    val topPaddingDp = remember { mutableStateOf(0.dp) }
    val density = LocalDensity.current

    // Keyed on the controller, so the transparent status bar with dark icons is applied when the
    // screen enters composition and again only if the controller instance changes. Nothing is
    // restored on dispose.
    DisposableEffect(systemUiController) {
        systemUiController.setStatusBarColor(Color.Transparent, darkIcons = true)
        onDispose { }
    }

    // Keyed on Unit, so the request runs once per entry into composition, not on recomposition. It
    // is cancelled if the screen leaves composition before it finishes.
    LaunchedEffect(Unit) {
        // The invite text is built for the stored promo code and kept in the settings.
        apiUtils.getInviteText()
            .onEach(shareTextCollector(settingUtils))
            .handleCatchAndCollect()
    }
    // Drives the progress overlay at the bottom. It is passed on as a MutableState so
    // preloadAndShare and its collectors can set it from a coroutine and trigger recomposition.
    val requestProgressData = remember { mutableStateOf(false) }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
            .navigationBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Modifier order matters here. Padding and status bar insets come before size, so the 48
        // dp circle sits below the status bar. Shadow and background use the circle shape, and
        // clip comes before clickable so the ripple stays inside the circle. A tap finishes the
        // hosting activity rather than popping a navigation entry.
        Box(
            modifier = Modifier
                .padding(start = 24.dp, top = 12.dp)
                .statusBarsPadding()
                .size(48.dp)
                .shadow(
                    elevation = 4.dp,
                    shape = CircleShape
                )
                .background(Color.White, shape = CircleShape)
                .clip(CircleShape)
                .clickable { context.findActivity().finish() },
            contentAlignment = Alignment.Center
        ) {
            Image(
                imageVector = Icons.Filled.ArrowBack,
                contentDescription = "back_arrow",
            )
        }
        BrandText(
            text = "Зарабатывайте с нами",
            modifier = Modifier
                .padding(horizontal = 24.dp)
                .padding(top = 16.dp)
                .fillMaxWidth(),
            fontSize = 24,
            fontWeight = FontWeight(700),
        )
        // Built as an AnnotatedString so one text block holds both the plain explanation and a
        // link region that the click handler below finds by its tag.
        val explanationText = buildAnnotatedString {
            append("Поделитесь с друзьями своим реферальным кодом и получайте 1% кэшбэка с каждой их поездки на свой бонусный счет.\n\nБонусы за кэшбэк можно использовать для оплаты своих поездок или вывести на банковскую карту. В то же время, ваш друг получит месяц скидок на все поездки внутри сервиса.")

            append("\n\n")

            // Everything appended between this push and pop() carries the policy annotation. Only
            // the underlined phrase holds the URL; the paragraphs and blank lines above do not.
            pushStringAnnotation(
                tag = "policy",
                annotation = "https://rideshare.example/referral-program/"
            )

            withStyle(
                SpanStyle(
                    color = UiConfig.get().brandColor,
                    textDecoration = TextDecoration.Underline
                )
            ) {
                append("Подробная информация")
            }
            pop()
        }
        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
            // The click handler looks up annotations at the tapped character offset. A tap at
            // offset 0, the first letter of the paragraph, hits no policy range, so firstOrNull
            // returns null and nothing opens. A tap inside the underlined phrase yields its URL.
            ClickableText(
                style = TextStyle(fontSize = getAdoptFontSize(14), fontWeight = FontWeight(400)),
                text = explanationText,
                modifier = Modifier
                    .padding(horizontal = 24.dp)
                    .padding(top = 8.dp)
                    .fillMaxWidth()
                    .onSizeChanged { size ->
                        topPaddingDp.value = with(density) { (size.height * 0.9f).toDp() }
                    },
                onClick = { offset ->
                    explanationText
                        .getStringAnnotations(tag = "policy", start = offset, end = offset)
                        .firstOrNull()
                        ?.let {
                            // Passes the annotation's item, the URL pushed above, together with
                            // the two extras that every web view launch in this file sets.
                            context.startActivity(
                                Intent(context, ActivityWebView::class.java).apply {
                                    putExtra("URL_TO_OPEN", it.item)
                                    putExtra("USE_TITLE", false)
                                }
                            )
                        }
                }
            )
        }
        // Together with the weighted spacer after the image, this splits the leftover column
        // height equally, keeping the image centred in the free space. When content fills the
        // column, both spacers shrink to zero.
        Spacer(modifier = Modifier.weight(1f))
        // Preview rendering draws the drawable directly through painterResource. At runtime Coil's
        // AsyncImage loads the same drawable asynchronously.
        if (LocalInspectionMode.current) {
            Image(
                painter = painterResource(id = R.drawable.share_promo_img),
                contentDescription = null,
                modifier = Modifier.fillMaxWidth()
            )
        } else {
            AsyncImage(
                model = R.drawable.share_promo_img,
                contentDescription = null,
                modifier = Modifier.fillMaxWidth()
            )
        }
        Spacer(modifier = Modifier.weight(1f))
        BrandText(
            text = "Ваш реферальный код:",
            modifier = Modifier.fillMaxWidth(),
            color = COLOR_BLACK,
            fontSize = 18,
            textAlign = TextAlign.Center,
            fontWeight = FontWeight(400),
        )
        // The preview branch shows a fixed literal, so preview rendering never reads appSettings.
        // At runtime the stored code is shown uppercased.
        BrandText(
            text = if (LocalInspectionMode.current) "ETFLWA" else appSettings.promoCode.uppercase(),
            modifier = Modifier
                .fillMaxWidth()
                .clickWithoutAnimation(false) {
                    // Copies promoCode in its stored case, which can differ from the uppercased
                    // text on screen. Each tap copies again and shows the toast.
                    context.copyToClipboard(appSettings.promoCode)
                    Toast.makeText(context, "Скопировано", Toast.LENGTH_SHORT).show()
                },
            color = COLOR_BLACK,
            fontSize = 44,
            textAlign = TextAlign.Center,
            fontWeight = FontWeight(700),
        )
        Spacer(modifier = Modifier.height(12.dp))
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp, vertical = 16.dp),
            contentAlignment = Alignment.Center
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 60.dp)
                    .background(
                        color = COLOR_BLACK,
                        shape = RoundedCornerShape(12.dp)
                    )
                    .clip(RoundedCornerShape(12.dp))
                    .clickable {
                        // Without a loaded invite text the promo code is fetched first
                        if (appSettings.inviteText.isBlank()) {
                            // Hands over the remembered scope, the progress state and the helpers.
                            // The fetch therefore outlives this click lambda but is still
                            // cancelled along with the screen.
                            preloadAndShare(
                                scope = scope,
                                apiUtils = apiUtils,
                                requestProgressData = requestProgressData,
                                toastHost = toastHost,
                                settingUtils = settingUtils,
                                context = context
                            )
                        } else {
                            // appSettings is read again at tap time, so text stored by the
                            // LaunchedEffect collector after the last composition is the text that
                            // gets shared.
                            context.sharePromo(appSettings.inviteText)
                        }
                    },
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                if (LocalInspectionMode.current) {
                    Image(
                        painter = painterResource(id = R.drawable.share_icon),
                        contentDescription = null,
                        modifier = Modifier.size(24.dp)
                    )
                } else {
                    AsyncImage(
                        model = R.drawable.share_icon,
                        contentDescription = null,
                        modifier = Modifier.size(24.dp)
                    )
                }
                Spacer(modifier = Modifier.width(8.dp))
                BrandText(
                    text = "Поделиться",
                    fontSize = 16,
                    color = Color.White,
                    fontWeight = FontWeight(700),
                )
            }
        }
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp, vertical = 16.dp),
            contentAlignment = Alignment.Center
        ) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 56.dp)
                    .background(
                        color = UiConfig.get().brandColor,
                        shape = RoundedCornerShape(12.dp)
                    )
                    .clip(RoundedCornerShape(12.dp))
                    .clickable {
                        // getCashbackUrl is called on every press, not once at composition, so the
                        // address is taken fresh each time.
                        context.startActivity(
                            Intent(context, ActivityWebView::class.java).apply {
                                putExtra("URL_TO_OPEN", apiUtils.getCashbackUrl())
                                putExtra("USE_TITLE", false)
                            }
                        )
                    },
                contentAlignment = Alignment.Center
            ) {
                BrandText(
                    text = "Статистика",
                    fontSize = 16,
                    color = Color.White,
                    fontWeight = FontWeight(400),
                )
            }
        }
        BrandText(
            text = "Полные условия реферальной программы",
            modifier = Modifier
                .fillMaxWidth()
                .clickWithoutAnimation(false) {
                    // Same launch pattern as the other web view buttons, but with a fixed address
                    // instead of a computed one.
                    context.startActivity(
                        Intent(context, ActivityWebView::class.java).apply {
                            putExtra("URL_TO_OPEN", "https://rideshare.example/m/cashback")
                            putExtra("USE_TITLE", false)
                        }
                    )
                },
            color = Color(0xFF2D93E7),
            fontSize = 11,
            textAlign = TextAlign.Center,
            textDecoration = TextDecoration.Underline,
            fontWeight = FontWeight(400),
        )
        Spacer(modifier = Modifier.height(24.dp))
    }
    // Emitted after the Column within the caller's layout. Visibility follows requestProgressData,
    // fading in over 300 ms and out over 250 ms.
    AnimatedVisibility(
        visible = requestProgressData.value,
        enter = fadeIn(tween(300)),
        exit = fadeOut(tween(250))
    ) {
        // Dims the full area with 50% black. The empty click action attached to the scrim makes
        // taps on it do nothing.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.5f))
                .clickWithoutAnimation { },
            contentAlignment = Alignment.Center
        ) {
            CircularProgressIndicator(color = Color.White)
        }
    }
}

/**
 * Starts the fetch and returns at once, without waiting for the result. Storing the code, sharing
 * it and clearing progress happen in the collector and error handler it wires up.
 */
private fun preloadAndShare(
    scope: CoroutineScope,
    apiUtils: ApiUtils,
    requestProgressData: MutableState<Boolean>,
    toastHost: ToastHost,
    settingUtils: SettingUtils,
    context: Context
) {
    // Runs in the composable's remembered scope, so leaving the screen cancels a request that is
    // still in flight.
    scope.launch {
        // The progress flag goes up before the request; the collectors clear it once the promo
        // code and the invite text built for it are stored and shared, or on any failure.
        requestProgressData.value = true
        // Each emitted promo code goes to preloadAndShareCollector, which receives the toast host,
        // API and settings helpers and the context. Errors are routed to PreloadErrorHandler,
        // which is given the same progress state.
        apiUtils
            .getPromoCode()
            .onEach(preloadAndShareCollector(toastHost, apiUtils, requestProgressData, settingUtils, context))
            .handleCatchAndCollect(PreloadErrorHandler(toastHost, requestProgressData))
    }
}
