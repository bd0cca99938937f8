/*
 * Builds the app's side drawer with Jetpack Compose: a header in the brand color, a subscription
 * block, a list of tappable rows and a version footer at the bottom. AppMenu observes LiveData
 * holders as Compose state, so the header redraws whenever the user name, subscription, bonus or
 * payment image changes. Every row click does the same things in order. It disposes the search in
 * the optional SearchModel, records a metrics event and posts a BottomSheetEnums value to
 * SyncProtoRes.CURRENT_SHEET_STATE for whoever observes it, then closes the drawer from a
 * coroutine. DrawMenuItem gives all rows one layout, and DrawPaymentIcon turns a payment name into
 * an icon.
 */
package ru.gardador.design.screens.core

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DrawerState
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import ru.gardador.api.data.api.SubscribeInfo
import ru.gardador.api.prefs.ApiVariables
import ru.gardador.design.R
import ru.gardador.design.activities.ActivityMain
import ru.gardador.design.base.BaseActivity
import ru.gardador.design.components.BrandText
import ru.gardador.design.components.cashback.BlockPromoMenu
import ru.gardador.design.config.AppInitializer
import ru.gardador.design.config.UiConfig
import ru.gardador.design.enums.BottomSheetEnums
import ru.gardador.design.models.SearchModel
import ru.gardador.design.parseToMenu
import ru.gardador.design.prefs.AppVars
import ru.gardador.design.prefs.SyncProtoRes
import ru.gardador.design.prefs.Variables
import ru.gardador.design.theme.COLOR_BLACK
import ru.gardador.design.theme.COLOR_GRAY_8
import ru.gardador.design.utils.AppMetrics

@Composable
fun AppMenu(
    baseActivity: BaseActivity,
    drawerState: DrawerState,
    searchModel: SearchModel? = null
) {
    // This scope is tied to the composition and is needed because drawerState.close() is a suspend
    // function, while the click lambdas are plain functions.
    val coroutineScope = rememberCoroutineScope()
    // The values passed to observeAsState are shown until each LiveData holds a value: an empty
    // name, a default SubscribeInfo, a bonus of 0 and an empty payment image.
    val userName by ApiVariables.USER_NAME.observeAsState("")
    val subscribeInfo by AppVars.instance.subscribeInfoState.observeAsState(SubscribeInfo())
    val userBonus by Variables.instance.userBonus.observeAsState(0)
    val selectedPaymentMethodImage by Variables.instance.selectedPaymentMethodImageState.observeAsState("")
    val inspectionMode = LocalInspectionMode.current
    // Preview has no real settings behind the activity, so appSettings is read only outside
    // inspection mode and a fixed number is shown instead.
    // Read again as the drawer opens: a confirmed phone change is kept in the settings meanwhile.
    val phone = if (inspectionMode) "9999999999" else remember(drawerState.isOpen) {
        // The remember key is a Boolean, so the phone is formatted again each time isOpen flips,
        // on closing as well as on opening, and not on other recompositions.
        baseActivity.appSettings.userPhone.parseToMenu()
    }
    // Only the end-side corners are rounded, so in a left-to-right layout the edge against the
    // screen side stays square.
    val topEndShape = RoundedCornerShape(topEnd = 32.dp, bottomEnd = 32.dp)

    // The drawer takes 80% of the available width. The background is drawn with the shape and then
    // the content is clipped to it, so child content such as the header is also cut at the rounded
    // corners.
    Column(
        modifier = Modifier
            .fillMaxWidth(0.8f)
            .fillMaxHeight()
            .focusable()
            .background(Color.White, topEndShape)
            .clip(topEndShape),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The header rounds only its top end corner, so its bottom edge meets the white body with
        // a straight line.
        Box(
            modifier = Modifier
                .background(AppInitializer.brandColor, RoundedCornerShape(topEnd = 32.dp))
                .fillMaxWidth()
                .padding(start = 16.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // statusBarsPadding moves the text below the status bar while the brand color of the
            // enclosing Box still fills the area behind it.
            Column(
                modifier = Modifier.fillMaxWidth().statusBarsPadding(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start
            ) {
                Spacer(modifier = Modifier.height(24.dp))
                BrandText(
                    text = userName,
                    color = Color.White,
                    size = 16,
                    fontWeight = FontWeight(400),
                )

                Spacer(modifier = Modifier.height(4.dp))
                BrandText(
                    text = phone,
                    color = Color.White,
                    size = 20,
                    fontWeight = FontWeight.Bold,
                )
                Spacer(modifier = Modifier.height(4.dp))

                // The label is set in normal weight, followed by a space and then the amount in
                // bold. The amount is userBonus turned into a string and passed as the argument of
                // the order_price format, so a bonus of 150 fills that format with "150".
                val annotatedStringBonus = buildAnnotatedString {
                    withStyle(
                        style = SpanStyle(
                            fontWeight = FontWeight(400)
                        )
                    ) {
                        append(stringResource(id = R.string.bonus_score))
                    }
                    append(" ")
                    withStyle(
                        style = SpanStyle(
                            fontWeight = FontWeight.Bold
                        )
                    ) {
                        append(
                            stringResource(
                                id = R.string.order_price,
                                userBonus.toString()
                            )
                        )
                    }
                }
                BrandText(
                    text = annotatedStringBonus,
                    color = Color.White,
                    size = 18
                )
                Spacer(modifier = Modifier.height(24.dp))
            }
        }
        Spacer(modifier = Modifier.height(30.dp))

        SubscribeBlock(subscribeInfo)

        // The gap is added only outside preview and only when UiConfig allows banners, so UiConfig
        // is never read in preview.
        if (!inspectionMode && UiConfig.get().canShowBanners) Spacer(modifier = Modifier.height(20.dp))

        // The orders, payment and addresses rows post the sheet value inside the coroutine, just
        // before close. Settings, promo and support post it before launching. In both cases the
        // value is posted before the drawer starts closing. postValue hands the value to the main
        // thread later, so observers get it asynchronously.
        DrawMenuItem(title = stringResource(id = R.string.menu_orders), onClick = {
            searchModel?.disposeSearch12()
            AppMetrics.Menu.onClickOrders()
            coroutineScope.launch {
                SyncProtoRes.CURRENT_SHEET_STATE.postValue(
                    BottomSheetEnums.SettingMenuAddressesHistory
                )
                drawerState.close()
            }
        })
        // rightItem runs inside the row after the weighted title, so the icon sits at the end
        // edge, and the trailing 24 dp spacer keeps it off that edge.
        DrawMenuItem(
            title = stringResource(id = R.string.menu_payment_method),
            rightItem = {
                DrawPaymentIcon(selectedPaymentMethodImage)
                Spacer(modifier = Modifier.width(24.dp))
            },
            onClick = {
                searchModel?.disposeSearch12()
                AppMetrics.Menu.onClickPayment()
                coroutineScope.launch {
                    SyncProtoRes.CURRENT_SHEET_STATE.postValue(
                        BottomSheetEnums.PaymentMethodMenu
                    )
                    drawerState.close()
                }
            }
        )
        DrawMenuItem(title = stringResource(id = R.string.menu_my_addresses), onClick = {
            searchModel?.disposeSearch12()
            AppMetrics.Menu.onClickMyAddresses()
            coroutineScope.launch {
                SyncProtoRes.CURRENT_SHEET_STATE.postValue(
                    BottomSheetEnums.SettingFavouriteAddresses
                )
                drawerState.close()
            }
        })
        DrawMenuItem(title = stringResource(id = R.string.settings), onClick = {
            searchModel?.disposeSearch12()
            AppMetrics.Menu.onClickSettings()
            SyncProtoRes.CURRENT_SHEET_STATE.postValue(BottomSheetEnums.SettingsMenu)
            coroutineScope.launch {
                drawerState.close()
            }
        })
        DrawMenuItem(
            title = stringResource(id = R.string.enter_promo),
            onClick = {
                searchModel?.disposeSearch12()
                AppMetrics.Menu.onClickPromo()
                SyncProtoRes.CURRENT_SHEET_STATE.postValue(BottomSheetEnums.Gift)
                coroutineScope.launch {
                    drawerState.close()
                }
            }
        )

        DrawMenuItem(title = stringResource(id = R.string.support), onClick = {
            searchModel?.disposeSearch12()
            AppMetrics.Menu.onClickSupport()
            SyncProtoRes.CURRENT_SHEET_STATE.postValue(BottomSheetEnums.SupportMain)
            coroutineScope.launch {
                drawerState.close()
            }
        })
        Spacer(modifier = Modifier.height(20.dp))

        BlockPromoMenu()

        // fillMaxSize together with Arrangement.Bottom takes the height that remains below the
        // rows and pushes the version line to the bottom of the drawer.
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Bottom,
            horizontalAlignment = Alignment.Start
        ) {
            Spacer(modifier = Modifier.height(12.dp))
            // The arguments are positional: the version text built from the app name and version,
            // then the modifier, the color and the text size 12.
            BrandText(
                stringResource(
                    id = R.string.menu_version,
                    AppInitializer.info.appName,
                    AppInitializer.info.appVersion
                ), Modifier.padding(start = 16.dp), COLOR_GRAY_8, 12
            )
            Spacer(modifier = Modifier.height(24.dp))
        }
    }
}

/**
 * The name is lowercased first, so "VISA" and "visa" match the same branch. "corp" and "work"
 * share one icon. Any other value, including the empty string that AppMenu shows before its
 * LiveData has a value, falls back to the same icon as "cash".
 */
@Composable
fun DrawPaymentIcon(selectedPaymentMethodImage: String) {
    when (selectedPaymentMethodImage.lowercase()) {
        "mastercard" -> Image(
            painter = painterResource(id = ru.gardador.api.R.drawable.icon_mastercard),
            contentDescription = "payment method",
            Modifier.size(24.dp)
        )

        "mir" -> Image(
            painter = painterResource(id = ru.gardador.api.R.drawable.mirpay),
            contentDescription = "payment method",
            Modifier.size(24.dp)
        )

        "cash" -> Image(
            painter = painterResource(id = ru.gardador.api.R.drawable.cash_green),
            contentDescription = "payment method",
            Modifier.size(24.dp)
        )

        "visa" -> Image(
            painter = painterResource(id = ru.gardador.api.R.drawable.visa),
            contentDescription = "payment method",
            Modifier.size(24.dp)
        )

        "corp", "work" -> Image(
            painter = painterResource(id = ru.gardador.api.R.drawable.work),
            contentDescription = "payment method",
            Modifier.size(24.dp)
        )

        else -> Image(
            painter = painterResource(id = ru.gardador.api.R.drawable.cash_green),
            contentDescription = "payment method",
            Modifier.size(24.dp)
        )
    }
}

/**
 * One drawer row. The whole row is clickable and at least 40 dp tall. The title has weight 1f, so
 * it takes all the width that rightItem leaves, and when rightItem is empty the title fills the
 * row.
 */
@Composable
fun DrawMenuItem(
    title: String,
    rightItem: @Composable RowScope.() -> Unit = {},
    onClick: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 40.dp)
            .clickable(onClick = onClick),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        BrandText(
            text = title, modifier = Modifier
                .padding(start = 16.dp)
                .weight(1f), color = COLOR_BLACK, fontWeight = FontWeight.Bold
        )
        // The row's own scope is passed as the receiver, so rightItem can use RowScope modifiers
        // such as weight or align.
        rightItem.invoke(this)
    }
}

/**
 * The preview builds ActivityMain directly and passes no SearchModel, so the disposeSearch12 calls
 * are skipped. AppMenu reads appSettings only outside inspection mode, so the preview shows the
 * fixed phone number instead.
 */
@Preview
@Composable
fun AppMenuPreview() {
    // The drawer state starts closed, so in preview the remember key for the phone starts as
    // false, although in inspection mode the fixed number is used anyway.
    val drawerState = rememberDrawerState(initialValue = DrawerValue.Closed)
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        AppMenu(baseActivity = ActivityMain(), drawerState = drawerState)
    }
}
