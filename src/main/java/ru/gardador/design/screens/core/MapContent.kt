/*
 * Draws the buttons, address chips and info blocks that float over the map, and turns taps on them
 * into writes to shared app state rather than direct navigation. MapContent reads several LiveData
 * values as Compose state, so a post to any of them from elsewhere recomposes this layout. The
 * caller's sheet category decides which groups appear. Most taps post a new value to
 * SyncProtoRes.CURRENT_SHEET_STATE to switch the bottom sheet, or to
 * MapSaves.MAP_FAST_MOVE_GEO_POINT to move the camera. The private chip helpers all draw through
 * MapContentChip, so they share one look and click area.
 */
package ru.gardador.design.screens.core

import android.content.Intent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DrawerState
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import ru.gardador.api.data.api.SubscribeInfo
import ru.gardador.api.data.api.address.AddressData
import ru.gardador.api.prefs.ApiVariables
import ru.gardador.design.R
import ru.gardador.design.toGeoPoint
import ru.gardador.design.activities.ActivityWebView
import ru.gardador.design.components.BrandText
import ru.gardador.design.components.cashback.CashbackBlock
import ru.gardador.design.components.cashback.CashbackBlockMini
import ru.gardador.design.config.AppInitializer
import ru.gardador.design.config.UiConfig
import ru.gardador.design.enums.BottomSheetEnums
import ru.gardador.design.extensions.rememberApiUtils
import ru.gardador.design.models.SearchModel
import ru.gardador.design.prefs.AppVars
import ru.gardador.design.prefs.Constants
import ru.gardador.design.prefs.MapSaves
import ru.gardador.design.prefs.SyncProtoRes
import ru.gardador.design.prefs.Variables
import ru.gardador.design.screens.sheets.PromoActivated
import ru.gardador.design.theme.AndroidTheme
import ru.gardador.design.theme.COLOR_BLACK
import ru.gardador.design.theme.COLOR_YELLOW
import ru.gardador.design.utils.AppMetrics

/**
 * Children of the outer Box are stacked in order, so later groups draw over earlier ones. With
 * category None every group shows, with ConfigOrder only the cashback block joins the
 * move-to-order button and promo banner, and any other category leaves just those two. When model
 * is null, as in the preview, taps only skip disposeSearch12 and do everything else.
 */
@Suppress("FunctionName")
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun MapContent(
  currentSheetCategory: BottomSheetEnums,
  drawerState: DrawerState,
  favouriteAddresses: List<AddressData>,
  model: SearchModel? = null
) {
  val scope = rememberCoroutineScope()
  val apiUtils = rememberApiUtils()
  val context = LocalContext.current
  // The initial values apply until each LiveData yields one, so the move-to-order button starts
  // hidden, the subscription block gets an empty SubscribeInfo and the cashback score reads 0.
  val canShowMoveToOrder by MapSaves.instance.CAN_SHOW_MOVE_TO_ORDER.observeAsState(false)
  val subscribeInfo by AppVars.instance.subscribeInfoState.observeAsState(SubscribeInfo())
  val cashbackScore by Variables.instance.cashbackScore.observeAsState(0)
  val promoIsActivated by Variables.instance.promoIsActivated.observeAsState(false)

  Box(
    modifier = Modifier.systemBarsPadding(), contentAlignment = Alignment.TopStart
  ) {
    // Arrangement.Bottom stacks these children up from the bottom edge, which puts the
    // move-to-order button above the location button and chips.
    Column(
      modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Bottom
    ) {
      AnimatedVisibility(
        visible = canShowMoveToOrder, enter = fadeIn(
          animationSpec = tween(
            Constants.DEFAULT_ENTER_ANIMATION_DURATION
          )
        ), exit = fadeOut(animationSpec = tween(Constants.DEFAULT_EXIT_ANIMATION_DURATION))
      ) { MapContentMoveToOrderAction() }

      // The location button and chip row exist only while no sheet category is set, and they leave
      // composition otherwise.
      if (currentSheetCategory == BottomSheetEnums.None) {
        Column(
          modifier = Modifier
            .fillMaxWidth()
            .padding(end = 16.dp, bottom = 16.dp),
          verticalArrangement = Arrangement.Bottom,
          horizontalAlignment = Alignment.End
        ) {
          // A 64dp box with 8dp padding leaves a 48dp circle for the button itself.
          Box(
            modifier = Modifier
              .size(64.dp)
              .padding(8.dp)
          ) {
            // clip comes after background and before combinedClickable, so the press indication is
            // confined to the circle.
            Row(
              modifier = Modifier
                .fillMaxSize()
                .shadow(4.dp, shape = CircleShape)
                .background(Color.White, shape = CircleShape)
                .clip(CircleShape)
                .combinedClickable {
                  // Back to where the user is.
                  AppMetrics.Main.onClickSearchLocation()
                  // The camera is asked to move by posting a point, and the current userPosition
                  // is sent as it stands.
                  MapSaves.instance.MAP_FAST_MOVE_GEO_POINT.postValue(ApiVariables.userPosition)
                }, horizontalArrangement = Arrangement.Center,
              verticalAlignment = Alignment.CenterVertically
            ) {
              Image(
                painter = painterResource(id = R.drawable.navigate),
                modifier = Modifier.size(20.dp),
                contentDescription = "location on"
              )
            }
          }

          Box(
            modifier = Modifier
              .fillMaxWidth()
              .heightIn(min = 100.dp)
          ) {
            // The search chip is always first, followed by one chip per favourite, so an empty
            // list shows only the search chip; the row scrolls sideways when the chips are wider
            // than the screen.
            LazyRow(
              modifier = Modifier.fillMaxWidth()
            ) {
              item {
                MapContentSearchItem(model)
              }
              items(favouriteAddresses) {
                MapContentFavouriteItem(
                  item = it
                )
              }
            }
          }
        }
      }
    }

    // This second full-screen column overlays the first and holds the top row, inset 24dp from the
    // top and sides.
    Column(
      modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top
    ) {
      Column(
        modifier = Modifier
          .fillMaxSize()
          .padding(
            start = 24.dp, top = 24.dp, end = 24.dp
          ), verticalArrangement = Arrangement.Top
      ) {
        if (currentSheetCategory == BottomSheetEnums.None) {
          Row(
            modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
          ) {
            // The menu group, the spacer and the gift group each take weight 1, so the width
            // splits into thirds, with the menu flush left and the gift button flush right.
            Row(
              modifier = Modifier.weight(1f), horizontalArrangement = Arrangement.Start,
              verticalAlignment = Alignment.Top
            ) {
              Row(
                modifier = Modifier
                  .size(Constants.DEFAULT_MAP_ITEM_SIZE)
                  .shadow(4.dp, shape = CircleShape)
                  .background(Color.White, shape = CircleShape)
                  .clip(CircleShape)
                  .combinedClickable {
                    AppMetrics.Main.onMenuOpen()
                    // drawerState.open() suspends while the drawer animates, so it needs a
                    // coroutine, and this scope is cancelled when MapContent leaves composition.
                    scope.launch { drawerState.open() }
                  }, horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
              ) {
                Image(
                  painter = painterResource(id = R.drawable.btn_burger),
                  modifier = Modifier.size(20.dp),
                  contentDescription = "menu_drawer"
                )
              }
            }

            Spacer(Modifier.weight(1f))

            Row(
              modifier = Modifier.weight(1f), horizontalArrangement = Arrangement.End,
              verticalAlignment = Alignment.Top
            ) {
              // The gift button is drawn only when UiConfig reports canShowBanners as false;
              // otherwise the right third stays empty.
              if (!UiConfig.get().canShowBanners) {
                Row(
                  modifier = Modifier
                    .size(Constants.DEFAULT_MAP_ITEM_SIZE)
                    .shadow(4.dp, shape = CircleShape)
                    .background(COLOR_YELLOW, shape = CircleShape)
                    .clip(CircleShape)
                    .combinedClickable {
                      model?.disposeSearch12()
                      scope.launch { onGiftsLaunched() }
                    }, horizontalArrangement = Arrangement.Center,
                  verticalAlignment = Alignment.CenterVertically
                ) {
                  Image(
                    painter = painterResource(id = R.drawable.gift),
                    modifier = Modifier.size(24.dp),
                    contentDescription = "gifts"
                  )
                }
              }
            }
          }
        }
      }
    }

    // Shown for two seconds after a promo code is activated (GiftSheetNew).
    AnimatedVisibility(visible = promoIsActivated, modifier = Modifier.padding(top = 88.dp)) { PromoActivated() }

    // In category None this shows the subscription block above the mini cashback block. In
    // ConfigOrder it shows the full CashbackBlock only when cashbackScore is at least 1, so a
    // score of 0 leaves the area empty.
    if (currentSheetCategory in listOf(BottomSheetEnums.None, BottomSheetEnums.ConfigOrder)) {
      Box(
        modifier = Modifier
          .fillMaxSize()
          .padding(start = 24.dp, top = 24.dp, end = 24.dp),
        contentAlignment = Alignment.TopEnd
      ) {
        Column(horizontalAlignment = Alignment.End) {
          if (currentSheetCategory == BottomSheetEnums.None) {
            // The tap opens ActivityWebView with apiUtils.subscribeUrl under URL_TO_OPEN and
            // USE_TITLE set to false, started from the composition's context.
            SubscribeMapBlock(
              subscribeInfo = subscribeInfo,
              onClick = {
                model?.disposeSearch12()
                AppMetrics.Main.onClickSubscribeBlock()
                val webIntent =
                  Intent(context, ActivityWebView::class.java)
                webIntent.putExtra(
                  "URL_TO_OPEN",
                  apiUtils.subscribeUrl
                )
                webIntent.putExtra("USE_TITLE", false)
                context.startActivity(webIntent)
              })
            Spacer(modifier = Modifier.height(12.dp))
            CashbackBlockMini()
          } else {
            if (cashbackScore >= 1) {
              CashbackBlock()
            }
          }
        }
      }
    }
  }
}

/**
 * Renders with no sheet, a closed drawer, no favourites and a null model, so only the search chip
 * appears in the bottom row.
 */
@Composable
fun MapContentPreview() {
  val drawerState = rememberDrawerState(initialValue = DrawerValue.Closed)
  AndroidTheme {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
      MapContent(BottomSheetEnums.None, drawerState, emptyList())
    }
  }
}

/** Shown once the map was moved away from the active order: brings the camera back to it. */
@Composable
private fun MapContentMoveToOrderAction() {
  Box(modifier = Modifier.fillMaxWidth().padding(bottom = 16.dp), contentAlignment = Alignment.Center) {
    Row(
      modifier = Modifier
        .shadow(4.dp, shape = CircleShape)
        .background(Color.White, shape = CircleShape)
        .clip(CircleShape)
        .clickable {
          // Both the LiveData and the saved flag are cleared, so the button fades out and stays
          // hidden. The camera moves only if ORDER_POINT is non-null; its target is converted with
          // toGeoPoint. With no order point the tap just hides the button.
          MapSaves.instance.CAN_SHOW_MOVE_TO_ORDER.postValue(false)
          MapSaves.instance.CAN_SHOW_MOVE_TO_ORDER_SAVED_STATE = false
          MapSaves.instance.ORDER_POINT?.let { MapSaves.instance.MAP_FAST_MOVE_GEO_POINT.postValue(it.target.toGeoPoint()) }
        }
        .padding(horizontal = 16.dp, vertical = 12.dp),
      verticalAlignment = Alignment.CenterVertically
    ) {
      BrandText(text = "К заказу", fontSize = 16)
    }
  }
}

/** The "where to" chip, first in the row: opens the address search on the destination. */
@Composable
private fun MapContentSearchItem(model: SearchModel?) {
  // Only this chip uses the brand colour with white text, which sets it apart from the white
  // favourite chips.
  MapContentChip(text = "Куда едем?", color = AppInitializer.brandColor, textColor = Color.White) {
    AppMetrics.Main.onClickWhereToGo()
    model?.disposeSearch12()
    // The search chip sets this flag to true, while a favourite chip sets it to false before
    // changing the sheet.
    AppVars.instance.CURRENT_SEARCH_FOCUS_TO = true
    SyncProtoRes.CURRENT_SHEET_STATE.postValue(BottomSheetEnums.SelectAddress)
  }
}

/**
 * A favourite or popular address: it becomes the destination, and with a pickup known the order
 * is configured at once.
 */
@Composable
private fun MapContentFavouriteItem(item: AddressData) {
  MapContentChip(text = item.addressExt, color = Color.White, textColor = COLOR_BLACK) {
    // Clearing before adding leaves exactly one destination, this address, and drops any earlier
    // stops.
    Variables.instance.addressesToList.clear()
    Variables.instance.addressesToList.add(item.toAddressToFull())
    AppVars.instance.CURRENT_SEARCH_FOCUS_TO = false
    // If the pickup's addressExt is blank, for example only spaces, the sheet goes to
    // SelectAddress to ask for it; any non-blank pickup goes straight to ConfigOrder.
    val next = if (Variables.instance.addressFrom.addressExt.isBlank()) BottomSheetEnums.SelectAddress else BottomSheetEnums.ConfigOrder
    SyncProtoRes.CURRENT_SHEET_STATE.postValue(next)
  }
}

@Composable
private fun MapContentChip(text: String, color: Color, textColor: Color, onClick: () -> Unit) {
  // The outer 8dp padding spaces chips apart and lies outside the clickable area, widthIn caps a
  // chip at 200dp, and the inner 16dp by 12dp padding sits inside the coloured, clickable shape.
  Box(
    modifier = Modifier
      .padding(start = 8.dp, top = 8.dp, bottom = 8.dp)
      .widthIn(max = 200.dp)
      .shadow(4.dp, shape = RoundedCornerShape(12.dp))
      .background(color, shape = RoundedCornerShape(12.dp))
      .clip(RoundedCornerShape(12.dp))
      .clickable(onClick = onClick)
      .padding(horizontal = 16.dp, vertical = 12.dp)
  ) {
    // Long addresses wrap to at most two lines and are then cut with an ellipsis, so every chip
    // stays within the 200dp cap.
    BrandText(text = text, color = textColor, fontSize = 14, maxLines = 2, overflow = TextOverflow.Ellipsis)
  }
}

/** The gift button: the promo code sheet. */
private fun onGiftsLaunched() {
  // Opens the gift sheet the same way the other controls do, by posting Gift as the current sheet
  // state.
  SyncProtoRes.CURRENT_SHEET_STATE.postValue(BottomSheetEnums.Gift)
}
