/*
 * Shows the current tariffs in a paged dialog and lets the user pick one for the order.
 * CarDescriptionScreen reads the tariff list and the selected price from the shared Variables
 * singleton, opens the pager on the matching tariff and builds each page with carDescriptionPage.
 * Pressing the button runs onSelectClick. It finds the estimated price for the page shown and
 * writes it back to Variables as the selected price and class. It then posts ConfigOrder to the
 * shared sheet state so the order sheet takes over.
 */
package ru.gardador.design.screens.order

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.HorizontalPagerIndicator
import com.google.accompanist.pager.PagerScope
import com.google.accompanist.pager.PagerState
import com.google.accompanist.pager.rememberPagerState
import ru.gardador.api.data.TariffData
import ru.gardador.design.R
import ru.gardador.design.components.BaseDialogImpl
import ru.gardador.design.components.BrandButton
import ru.gardador.design.components.BrandText
import ru.gardador.design.config.AppInitializer
import ru.gardador.design.enums.BottomSheetEnums
import ru.gardador.design.prefs.Constants
import ru.gardador.design.prefs.SyncProtoRes
import ru.gardador.design.prefs.Variables
import ru.gardador.design.theme.AndroidTheme
import ru.gardador.design.theme.COLOR_GRAY
import ru.gardador.design.utils.ImageUtils

@Composable
fun CarDescriptionScreen() {
    val currentTariffs = Variables.getInstance().CURRENT_TARIFFS
    // Tariffs and prices are matched only by classAuto. With no selected price the predicate is
    // false for every tariff, so the search yields -1.
    val selectedIndex = currentTariffs.indexOfFirst { data ->
        Variables.getInstance().selectedPrice?.let { it.classAuto == data.classAuto } ?: false
    }
    // Open on the tariff of the selected price, or on the first page if there is none
    val selectedPosition = if(selectedIndex == -1) 0 else selectedIndex
    // initialPage is read only when the state is first remembered, so a later change to the
    // selected price does not move a pager already on screen.
    val state = rememberPagerState(initialPage = selectedPosition)
    // The dialog takes 65% of the available height.
    BaseDialogImpl(Modifier.fillMaxHeight(0.65f)) {
        Column(Modifier.fillMaxSize().padding(Constants.DEFAULT_DIALOG_START_PADDING, 32.dp,
            Constants.DEFAULT_DIALOG_START_PADDING, 32.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start) {

            HorizontalPager(
                count = currentTariffs.size,
                state = state,
                key = { currentTariffs[it].classAuto },
                modifier = Modifier
                    .weight(1f)
                    .fillMaxSize(), content = carDescriptionPage(currentTariffs))
            HorizontalPagerIndicator(
                state,
                Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(16.dp), activeColor = AppInitializer.brandColor
            )
            // remember keeps one click lambda per pager state, and the lambda reads currentPage
            // only when clicked, so it takes the page shown at that moment, for example page 1
            // after a swipe from page 0.
            BrandButton(text = stringResource(R.string.select), remember(state) { onSelectClick(state) }, Modifier.fillMaxWidth())
        }
    }
}
@Preview
@Composable
fun CarDescriptionScreenPreview() {
    AndroidTheme {
        // Renders with whatever Variables holds, so an empty tariff list gives a pager with no
        // pages.
        CarDescriptionScreen()
    }
}

/** One page of the pager: the tariff's car, name, price and description. */
private fun carDescriptionPage(tariffs: List<TariffData>): @Composable PagerScope.(Int) -> Unit = { page ->
    val tariff = tariffs[page]
    Column(Modifier.fillMaxSize(), horizontalAlignment = Alignment.Start) {
        Image(
            painter = ImageUtils.classAutoToPainter(tariff.classAuto),
            contentDescription = "car",
            modifier = Modifier.height(80.dp)
        )
        BrandText(text = tariff.displayName, fontSize = 22, fontWeight = FontWeight.Bold)
        BrandText(text = tariff.priceText, modifier = Modifier.padding(top = 4.dp), fontSize = 18)
        BrandText(text = tariff.description, modifier = Modifier.padding(top = 16.dp), color = COLOR_GRAY, fontSize = 14)
    }
}

/** Takes the tariff on the current page for the order and returns to the order sheet. */
private fun onSelectClick(state: PagerState): () -> Unit = {
    val tariff = Variables.getInstance().CURRENT_TARIFFS.getOrNull(state.currentPage)
    val price = Variables.getInstance().savedEstimationPrice?.prices?.firstOrNull { it.classAuto == tariff?.classAuto }
    if (price != null) {
        // The price stored here comes from savedEstimationPrice, not from the TariffData. If no
        // estimated price has this class, nothing here changes, but the sheet below still switches
        // to ConfigOrder.
        Variables.getInstance().selectedPrice = price
        Variables.getInstance().savedPriceClassAuto = price.classAuto
        Variables.getInstance().selectedClassAuto = price.classAuto
        handleBonusPrice(price)
    }
    SyncProtoRes.CURRENT_SHEET_STATE.postValue(BottomSheetEnums.ConfigOrder)
}
