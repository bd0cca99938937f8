/*
 * Shows the address search sheet of the order flow, with a pickup field, a destination field, a
 * swap button, shortcut buttons and a list of suggested addresses. The float state rotateDegrees
 * marks the active field: 0f means the destination field and 180f means the pickup field. It also
 * sets the angle of the swap arrow, and searches, result taps and current-position taps all branch
 * on it. The fields are held in local states, and picked addresses are written to the shared
 * Variables.instance singleton. The sheet moves on to order configuration by posting
 * BottomSheetEnums.ConfigOrder to SyncProtoRes.CURRENT_SHEET_STATE once both ends are known.
 */
package ru.gardador.design.screens.order

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import ru.gardador.api.data.GeoPoint
import ru.gardador.api.data.api.address.AddressData
import ru.gardador.api.handleCatchAndCollect
import ru.gardador.api.prefs.ApiVariables
import ru.gardador.api.utils.ExceptionCatcher
import ru.gardador.api.utils.modules.ApiUtils
import ru.gardador.api.utils.modules.LogUtils
import ru.gardador.design.R
import ru.gardador.design.components.BaseDialog
import ru.gardador.design.components.ConditionalAnimation
import ru.gardador.design.components.CustomImage
import ru.gardador.design.components.CustomLoading
import ru.gardador.design.data.AddressSearchDataExt
import ru.gardador.design.enums.BottomSheetEnums
import ru.gardador.design.extensions.getFieldValue
import ru.gardador.design.extensions.getTextRange
import ru.gardador.design.extensions.rememberApiUtils
import ru.gardador.design.extensions.rememberKeyboardController
import ru.gardador.design.extensions.rememberModelFactory
import ru.gardador.design.getFormattedAddress
import ru.gardador.design.models.ApiAddressSearchModel
import ru.gardador.design.prefs.AppVars
import ru.gardador.design.prefs.MapSaves
import ru.gardador.design.prefs.SyncProtoRes
import ru.gardador.design.prefs.Variables
import ru.gardador.design.theme.COLOR_BLACK
import ru.gardador.design.utils.KeyboardController
import ru.gardador.design.utils.yandex.YandexUtilsFactory

/**
 * Text size in sp, shared by the field text and its label or placeholder in ModelTextField.
 */
const val DEFAULT_FONT_SIZE = 16
/**
 * Diameter in dp of each of the three route dots between the icon and the two fields.
 */
const val DOT_SIZE = 6

@Composable
fun BottomSheetSearchAddress() {
    // The model is scoped to the enclosing ViewModelStoreOwner, so it keeps its address list
    // across recompositions of this sheet.
    val model = viewModel<ApiAddressSearchModel>(factory = rememberModelFactory())
    // The initial values mean the first frame shows an empty list and no loading row, until the
    // model's LiveData emits.
    val addresses by model.addresses.observeAsState(initial = listOf())
    val isLoading by model.isLoading.observeAsState(initial = false)
    val utils = rememberApiUtils()

    // Fixed height of the header row that holds both fields, the close button and the swap box.
    val heightPx = 64.dp
    val textTo = remember { mutableStateOf(TextFieldValue("")) }
    // Drives the spinner on the "current position" button; fastDecodeFrom sets it to true and
    // handleAddress sets it back to false.
    var addressFromIsLoading = remember { mutableStateOf(false) }
    val textFrom = remember { mutableStateOf(TextFieldValue("")) }
    val textFromColor = remember { mutableStateOf(COLOR_BLACK) }
    val textToColor = remember { mutableStateOf(COLOR_BLACK) }
    // These focus flags are written by each field's onFocusChanged; they pick label or placeholder
    // and decide whether typing runs a search.
    val textFromHasFocus = remember { mutableStateOf(false) }
    val textToHasFocus = remember { mutableStateOf(false) }
    // 0f selects the destination field and 180f the pickup field; every branch below compares
    // against exactly these two values.
    val rotateDegrees = remember { mutableFloatStateOf(0f) }
    // Attached to the destination field; focusRequesterFrom is attached to the pickup field.
    val focusRequester = remember { FocusRequester() }
    val focusRequesterFrom = remember { FocusRequester() }
    val controller = rememberKeyboardController()
    val scope = rememberCoroutineScope()
    // Passed to the destination field so that a press on it can be detected during composition
    // below.
    val interactionSourceTo = remember { MutableInteractionSource() }

    // While the destination field is pressed, this block runs on each recomposition: it makes the
    // destination side active and records that choice in selectedSearchAddressIsFrom.
    if(interactionSourceTo.collectIsPressedAsState().value){
        rotateDegrees.floatValue = 0f
        Variables.instance.selectedSearchAddressIsFrom = false
        // The pickup text colour is reset only when the text differs from the stored pickup
        // address; the destination colour is always reset.
        if(textFrom.value.text != Variables.instance.addressFrom.addressExt){
            textFromColor.value = COLOR_BLACK
        }
        textToColor.value = COLOR_BLACK
    }

    val interactionSourceFrom = remember { MutableInteractionSource() }
    // The mirror of the block above: a press on the pickup field sets 180f and marks the pickup
    // side as selected.
    if(interactionSourceFrom.collectIsPressedAsState().value){
        rotateDegrees.floatValue = 180f
        Variables.instance.selectedSearchAddressIsFrom = true
        if(textTo.value.text != Variables.instance.addressesToList.getFormattedAddress()){
            textToColor.value = COLOR_BLACK
        }
        textFromColor.value = COLOR_BLACK
    }

    // Runs once for each entry of the sheet into composition, because its key is Unit; it seeds
    // both fields, picks the initial focus and loads the popular addresses.
    LaunchedEffect(key1 = Unit){
        // The destination field starts with all stored destinations joined by getFormattedAddress,
        // and the cursor is placed at its end.
        val formatAddresses = Variables.instance.addressesToList.getFormattedAddress()
        textTo.value = TextFieldValue(formatAddresses, TextRange(formatAddresses.length))
        Variables.instance.SELECTED_ADDRESS_FROM_POINT = Variables.instance.addressFrom.geoPoint
        // The pickup is looked up again from the current map point only if the map point has moved
        // 0.5 or more (by distanceD) from the stored pickup, and the map still allows position
        // observing; otherwise the stored pickup text is shown.
        if(YandexUtilsFactory.distanceD(Variables.instance.addressFrom.geoPoint, MapSaves.currentMapPoint) >= 0.5 && MapSaves.canObservePosition){
            fastDecodeFrom(scope, addressFromIsLoading, model, utils, textFrom, MapSaves.currentMapPoint)
        }else{
            textFrom.value = TextFieldValue(Variables.instance.addressFrom.addressExt, TextRange(Variables.instance.addressFrom.addressExt.length))
        }
        // Cleared so that later entries of the sheet keep the stored pickup and do not decode the
        // map point again.
        MapSaves.canObservePosition = false

        // requestFocus needs the field's focusRequester modifier to be attached; the short wait
        // lets the first frame attach it, and a failure is only logged.
        delay(100)
        // AppVars decides which field opens focused, and the arrow angle is set to match.
        if(AppVars.instance.CURRENT_SEARCH_FOCUS_TO) {
            rotateDegrees.floatValue = 0f
            try {
                focusRequester.requestFocus()
            } catch (e: Exception) {
                ExceptionCatcher.print(e)
            }
        }else{
            rotateDegrees.floatValue = 180f
            try {
                focusRequesterFrom.requestFocus()
            } catch (e: Exception) {
                ExceptionCatcher.print(e)
            }
        }

        // Popular addresses are loaded last, after focus is placed, so the list has suggestions
        // before anything is typed.
        model.getPopularAddresses()
    }

    BaseDialog(
        modifier = Modifier.fillMaxHeight(1f),
        title = "",
        cornerRadius = 8.dp,
        elevation = 0.dp,
        horizontalPadding = 0.dp,
        verticalPadding = 0.dp,
        onClick = { controller.hide() }) {
        // The first lazy item is the whole header: the fields row with the swap box, then the
        // shortcut buttons.
        item {
            Column {
                Row(Modifier
                    .fillMaxWidth()
                    .height(heightPx)
                    .background(color = Color(0xFF2C2C2C), shape = RoundedCornerShape(8.dp)), verticalAlignment = Alignment.CenterVertically) {
                    Box(
                        Modifier
                            .weight(1f)
                            .fillParentMaxWidth()
                            .background(Color(0xFF252525), shape = RoundedCornerShape(8.dp)), contentAlignment = Alignment.CenterStart) {
                        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxHeight(1f)) {
                            Image(
                                painter = painterResource(id = R.mipmap.to),
                                contentDescription = "subtract",
                                modifier = Modifier
                                    .size(25.dp)
                                    .offset(x = 8.dp))
                            Spacer(modifier = Modifier.width(5.dp))
                            // The three stacked dots draw the route marker between the icon and
                            // the two fields.
                            Column(modifier = Modifier.fillMaxHeight(0.8f), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
                                Box(
                                    Modifier
                                        .size(DOT_SIZE.dp)
                                        .clip(CircleShape)
                                        .background(Color(0xFF464646), CircleShape))
                                Spacer(modifier = Modifier.height(2.dp))
                                Box(
                                    Modifier
                                        .size(DOT_SIZE.dp)
                                        .clip(CircleShape)
                                        .background(Color(0xFE8C8D90), CircleShape))
                                Spacer(modifier = Modifier.height(2.dp))
                                Box(
                                    Modifier
                                        .size(DOT_SIZE.dp)
                                        .clip(CircleShape)
                                        .background(Color(0xFF4E4E4E), CircleShape))
                            }

                            Spacer(modifier = Modifier.width(10.dp))

                            Column {
                                // The pickup field searches only while it is focused; the rotation
                                // is set to 180f first, so searchAddresses reads the pickup text.
                                ModelTextField(
                                    textFrom,
                                    "Откуда",
                                    "Укажите адрес становления",
                                    model,
                                    textFromHasFocus,
                                    interactionSourceFrom,
                                    focusRequesterFrom,
                                    onValueChange = {
                                        if (textFromHasFocus.value) {
                                            rotateDegrees.floatValue = 180f
                                            searchAddresses(model, rotateDegrees, textTo, textFrom)
                                        }
                                    },
                                    textFromColor)

                                // The thin divider separates the pickup field from the destination
                                // field.
                                Divider(
                                    thickness = 0.5.dp,
                                    modifier = Modifier
                                        .padding(end = 5.dp)
                                        .padding(top = 0.dp)
                                        .height(0.5.dp), color = Color(0xFF464646))

                                // The destination field mirrors the pickup one: focus is required,
                                // 0f is set, then the destination text is searched.
                                ModelTextField(
                                    textTo,
                                    "Куда", "Укажите адрес назначения",
                                    model,
                                    textToHasFocus,
                                    interactionSourceTo,
                                    focusRequester,
                                    { if (textToHasFocus.value) {
                                        rotateDegrees.floatValue = 0f
                                        searchAddresses(model, rotateDegrees, textTo, textFrom)
                                    } },
                                    textToColor)
                            }
                        }

                        // The close button is right-aligned over the same box as the fields and is
                        // drawn on top of them.
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .offset(x = (-10).dp)
                                .padding(start = 2.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.End
                        ){
                            // Closing discards the whole draft order (destinations, pickup and the
                            // planned time) and returns to the map.
                            IconButton(
                                onClick = {
                                    controller.hide()
                                    Variables.instance.addressesToList.clear()
                                    Variables.instance.addressFrom.clear()
                                    SyncProtoRes.CURRENT_SHEET_STATE.postValue(BottomSheetEnums.None)
                                    Variables.instance.SELECTED_TIME_WHEN = null
                                }) {
                                // The cross icon is drawn at 24dp inside the close button.
                                Icon(imageVector = Icons.Filled.Close, contentDescription = "Close", modifier = Modifier.size(24.dp), tint = Color(0xFFB5B5B5))
                            }
                        }
                    }

                    // The square box to the right of the fields holds the swap button.
                    Box(
                        Modifier
                            .size(55.dp)
                            .background(Color(0xFF252525), shape = RoundedCornerShape(8.dp)),
                        contentAlignment = Alignment.Center
                    ) {
                        // Swap flips the active side and exchanges the two field texts. The stored
                        // addresses are exchanged only when there is at least one destination and
                        // the pickup is not blank.
                        IconButton(onClick = {
                            rotateDegrees.floatValue = if(rotateDegrees.floatValue == 180f) 0f else 180f
                            val to = textTo.value
                            val from = textFrom.value
                            textTo.value = from
                            textFrom.value = to
                            val addressFrom = Variables.instance.addressFrom.toAddressToFull()
                            if(Variables.instance.addressesToList.isNotEmpty() && !addressFrom.isBlank()){
                                // Example: pickup A and destinations [B, C] become pickup B and
                                // destinations [A], so C is dropped. The sheet then moves to order
                                // configuration.
                                Variables.instance.addressFrom.populate(Variables.instance.addressesToList[0])
                                Variables.instance.addressesToList.clear()
                                Variables.instance.addressesToList.add(addressFrom)
                                Variables.instance.SELECTED_ADDRESS_FROM_POINT = Variables.instance.addressFrom.geoPoint
                                SyncProtoRes.CURRENT_SHEET_STATE.postValue(BottomSheetEnums.ConfigOrder)
                            }
                        }) {
                            // The arrow turns with an animation to the current rotateDegrees, so
                            // its angle shows which field is active.
                            Icon(
                                modifier = Modifier
                                    .height(24.dp)
                                    .width(24.dp)
                                    .rotate(animateFloatAsState(targetValue = rotateDegrees.floatValue, label = "").value),
                                painter = painterResource(id = R.drawable.change_arrows),
                                contentDescription = "change_ARROWS")
                        }
                        }
                }

                // A horizontal row of shortcut buttons: the current position and picking a point
                // on the map.
                LazyRow(content = {
                    item {
                        // The click handler is the lambda returned by UseCurrentPosition, built
                        // with the same states that observerClickCurrentPosition takes.
                        Button(modifier = Modifier
                            .padding(top = 10.dp)
                            .wrapContentWidth(), contentPadding = PaddingValues(horizontal = 10.dp),
                            colors = ButtonColors(Color(0xFF526669), Color(0xFF526669), Color(0xFF526669), Color(0xFF526669)),
                            shape = CircleShape,
                            onClick = UseCurrentPosition(focusRequesterFrom, focusRequester, rotateDegrees, textTo, scope, addressFromIsLoading, model, utils, textFrom)) {
                            Row(modifier = Modifier.wrapContentSize(), verticalAlignment = Alignment.CenterVertically) {
                                // The spinner shows only while the pickup address is being
                                // decoded.
                                ConditionalAnimation(condition = addressFromIsLoading.value, viewContent = {
                                    CustomLoading(modifier = Modifier.size(18.dp), color = Color(0xFFFFB628))
                                    Spacer(modifier = Modifier.width(8.dp))
                                })

                                Text(text = "Текущая позиция", color = Color.White, fontSize = 14.sp, fontFamily = FontFamily(Font(resId = R.font.helvetica_neue_medium, weight = FontWeight.Medium)))
                            }
                        }

                        // The address of the active field is placed with the pin on the map.
                        ConditionalAnimation(condition = true, viewContent = {
                            Button(modifier = Modifier
                                .padding(top = 10.dp, start = 10.dp)
                                .wrapContentWidth(), contentPadding = PaddingValues(horizontal = 10.dp),
                                colors = ButtonColors(Color(0xFF526669), Color(0xFF526669), Color(0xFF526669), Color(0xFF526669)),
                                shape = CircleShape,
                                onClick = {
                                    controller.hide()
                                    OpenPickMapPoint(rotateDegrees)()
                                }) {
                                Row(modifier = Modifier.wrapContentSize(), verticalAlignment = Alignment.CenterVertically) {
                                    CustomImage(model = R.mipmap.ic_map, loading = null, enableError = true, placeError = R.mipmap.ic_map, colorFilter = Color.White, modifier = Modifier.size(24.dp))
                                    Spacer(modifier = Modifier.width(8.dp))
                                    Text(text = "На карте", color = Color.White, fontSize = 14.sp, fontFamily = FontFamily(Font(resId = R.font.helvetica_neue_medium, weight = FontWeight.Medium)))
                                }
                            }
                        })
                    }
                })
            }
        }

        // The full-width divider separates the header from the result list.
        item { Divider(Modifier
            .padding(top = 10.dp)
            .fillMaxWidth()
            .height(1.dp), color = Color(0xFFADADAD)) }

        item {
            // The loading row shows while the model searches; while it is shown, the result items
            // below are left out.
            ConditionalAnimation(condition = isLoading, viewContent = {
                Box(modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 16.dp)) {
                    Row(modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 30.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Center) {
                        CustomLoading(color = Color(0xFFFFB628), modifier = Modifier.size(24.dp))
                        Spacer(modifier = Modifier.width(8.dp))
                        Text(text = "Загружаем адреса...", fontFamily = FontFamily(Font(resId = R.font.helvetica_neue_medium, weight = FontWeight.Medium)), color = Color.White)
                    }
                }
            })
        }

        if(!isLoading) {
            // One item for each address from the model; the item content receives the same focus
            // and text states, so a tap can fill the active field.
            items(addresses.size) { index ->
                BottomSheetSearchAddressItemContent(addresses, controller, focusRequesterFrom, focusRequester, rotateDegrees, textTo, textFrom)(this, index)
            }
        }
    }
}

/**
 * The text to search is chosen by the active side: 0f reads the destination text, any other value
 * reads the pickup text. Blank or whitespace-only text brings back the popular addresses instead
 * of a query.
 */
fun searchAddresses(model: ApiAddressSearchModel, rotateDegrees: MutableFloatState, textTo: MutableState<TextFieldValue>, textFrom: MutableState<TextFieldValue>) {
    val text = if (rotateDegrees.floatValue == 0f) textTo.value.text else textFrom.value.text
    if(text.isBlank()){
        model.getPopularAddresses()
    } else {
        model.searchAddress(text)
    }
}

/**
 * Applies a tapped suggestion to the active field. The sheet goes on to order configuration only
 * when neither end is left missing; otherwise focus moves to the other field and the function
 * returns early.
 */
fun processClickAddress(
    focusRequesterFrom: FocusRequester,
    focusRequester: FocusRequester,
    rotateDegrees: MutableFloatState,
    textTo: MutableState<TextFieldValue>,
    textFrom: MutableState<TextFieldValue>,
    item: AddressSearchDataExt
) {
    // Destination side: the tapped item replaces the whole destination list, so several stops
    // collapse into this one.
    if(rotateDegrees.floatValue == 0f){
        Variables.instance.addressesToList.clear()
        val address = item.toAddressToFull()
        textTo.value = TextFieldValue(address.addressExt)
        Variables.instance.addressesToList.add(address)
        // With no pickup yet, focus moves to the pickup field. The rotation changes only if
        // requestFocus does not throw.
        if(Variables.instance.addressFrom.addressExt.isBlank()){
            try {
                focusRequesterFrom.requestFocus()
                rotateDegrees.floatValue = 180f
            } catch (e: Exception) {
                ExceptionCatcher.print(e)
            }
            return
        }
    }else{
        // Pickup side: the text, the stored pickup, its name and the selected pickup point are all
        // taken from the item, and the active side returns to the destination.
        textFrom.value = TextFieldValue(item.addressExt, TextRange(item.addressExt.length))
        Variables.instance.addressFromPoint(item)
        Variables.instance.addressFrom.name = item.name
        Variables.instance.SELECTED_ADDRESS_FROM_POINT = item.geoPoint
        rotateDegrees.floatValue = 0f
        if(Variables.instance.addressesToList.isNotEmpty()){
            val addressesF = Variables.instance.addressesToList.getFormattedAddress()
            // If the destination field shows text other than the stored destinations (for example,
            // something typed but not picked), focus goes back to it instead of moving on.
            if(addressesF != textTo.value.text){
                try {
                    focusRequester.requestFocus()
                    rotateDegrees.floatValue = 0f
                } catch (e: Exception) {
                    ExceptionCatcher.print(e)
                }
                return
            }
        }else{
            // With no destinations stored, focus goes to the destination field and the sheet stays
            // open.
            try {
                focusRequester.requestFocus()
                rotateDegrees.floatValue = 0f
            } catch (e: Exception) {
                ExceptionCatcher.print(e)
            }
            return
        }
    }

    // Reached only when a destination was picked with a pickup present, or a pickup was picked
    // while the destination text matches the stored list.
    SyncProtoRes.CURRENT_SHEET_STATE.postValue(BottomSheetEnums.ConfigOrder)
}

/**
 * Result handler for a reverse geocode of the pickup. A non-null result becomes both the user's
 * address and the stored pickup, and the pickup field shows it. The loading flag is cleared in
 * both cases, so a null result stops the spinner and leaves the text as it was.
 */
fun handleAddress(textFrom: MutableState<TextFieldValue>, stateLoadingFrom: MutableState<Boolean>, data: AddressData?) {
    if (data != null) {
        ApiVariables.userAddress = data
        Variables.instance.addressFrom.populate(data)
        textFrom.value = Variables.instance.addressFrom.address.getFieldValue()
    }
    stateLoadingFrom.value = false
}

/**
 * Starts a reverse geocode of geoPoint for the pickup field, which is by default the user's
 * position. The loading flag is set first, so the spinner shows at once.
 */
private fun fastDecodeFrom(scope: CoroutineScope, stateLoadingFrom: MutableState<Boolean>, model: ApiAddressSearchModel, utils: ApiUtils, textFrom: MutableState<TextFieldValue>, geoPoint: GeoPoint = ApiVariables.userPosition){
    stateLoadingFrom.value = true
    scope.launch(Dispatchers.IO) {
        // A nearby address already known to the model is used first; only if none is found does
        // utils.decode run, and each value it emits is passed to handleAddress.
        val addr = model.findNear(geoPoint)
        if(addr != null){
            handleAddress(textFrom, stateLoadingFrom, addr.toAddressData())
        }else{
            utils.decode(geoPoint, "BottomSheetSearchAddress 170").onEach { handleAddress(textFrom, stateLoadingFrom, it) }.handleCatchAndCollect()
        }
    }
}

/**
 * Handles the "current position" shortcut for whichever field is active, using the stored user
 * address when there is one.
 */
fun observerClickCurrentPosition(
    focusRequesterFrom: FocusRequester,
    focusRequester: FocusRequester,
    rotateDegrees: MutableFloatState,
    textTo: MutableState<TextFieldValue>,
    scope: CoroutineScope,
    stateLoadingFrom: MutableState<Boolean>,
    model: ApiAddressSearchModel,
    utils: ApiUtils,
    textFrom: MutableState<TextFieldValue>
) {
    // Destination side: the user's address, or the current pickup if the user address is blank,
    // becomes the only destination.
    if (rotateDegrees.floatValue == 0f) {
        LogUtils.saveLog("BottomSheetSearch", "userAddress [${ApiVariables.userAddress}]")
        Variables.instance.addressesToList.clear()
        val addressFrom = if(ApiVariables.userAddress.isBlank()) Variables.instance.addressFrom.toAddressToFull() else ApiVariables.userAddress.toAddressToFull()
        Variables.instance.addressesToList.add(addressFrom)
        textTo.value = TextFieldValue(addressFrom.addressExt)

        // The sheet moves on only when a pickup is already present; otherwise focus moves to the
        // pickup field and the rotation to 180f.
        if (Variables.instance.addressFrom.address.isBlank()) {
            try {
                focusRequesterFrom.requestFocus()
                rotateDegrees.floatValue = 180f
            } catch (e: Exception) {
                ExceptionCatcher.print(e)
            }
        } else {
            SyncProtoRes.CURRENT_SHEET_STATE.postValue(BottomSheetEnums.ConfigOrder)
        }
    } else {
        // Pickup side with no known user address: the position is decoded in the background, and
        // the rest of this branch runs on a later tap.
        if(ApiVariables.userAddress.isBlank()){
            fastDecodeFrom(scope, stateLoadingFrom, model, utils, textFrom)
            return
        }
        // Pickup side with a known user address: it fills the pickup and its text. The sheet moves
        // on if destinations exist; otherwise focus goes to the destination field.
        Variables.instance.addressFrom.populate(ApiVariables.userAddress)
        textFrom.value = TextFieldValue(Variables.instance.addressFrom.address, Variables.instance.addressFrom.address.getTextRange())
        if (Variables.instance.addressesToList.isNotEmpty()) {
            SyncProtoRes.CURRENT_SHEET_STATE.postValue(BottomSheetEnums.ConfigOrder)
        } else {
            try {
                focusRequester.requestFocus()
                rotateDegrees.floatValue = 0f
            } catch (e: Exception) {
                ExceptionCatcher.print(e)
            }
        }
    }
}

/**
 * One address field of the search sheet: the typed text is stored in [value] before
 * [onValueChange] runs, focus is kept in [hasFocus]; the label shows while the field is empty and
 * the placeholder while it is empty and focused. The clear icon empties it and shows the popular
 * addresses again.
 */
@Composable
fun ModelTextField(
    value: MutableState<TextFieldValue>,
    label: String,
    placeholder: String,
    model: ApiAddressSearchModel,
    hasFocus: MutableState<Boolean>,
    interactionSource: MutableInteractionSource,
    focusRequester: FocusRequester,
    onValueChange: (TextFieldValue) -> Unit,
    color: MutableState<Color>,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Typed input is written to value before the caller's callback runs, so the caller sees
        // the new text in the shared state.
        BasicTextField(
            value = value.value,
            onValueChange = {
                value.value = it
                onValueChange(it)
            },
            modifier = Modifier
                .weight(1f)
                .padding(vertical = 4.dp)
                .focusRequester(focusRequester)
                .onFocusChanged { hasFocus.value = it.hasFocus },
            textStyle = TextStyle(color = color.value, fontSize = DEFAULT_FONT_SIZE.sp),
            singleLine = true,
            interactionSource = interactionSource,
            decorationBox = { inner ->
                Box {
                    // Label and placeholder are drawn only on empty text and sit under the inner
                    // text field in the same box.
                    if (value.value.text.isEmpty()) {
                        Text(text = if (hasFocus.value) placeholder else label, color = Color(0xFF8C8D90), fontSize = DEFAULT_FONT_SIZE.sp)
                    }
                    inner()
                }
            }
        )
        // The clear icon shows only for a non-empty, focused field.
        if (value.value.text.isNotEmpty() && hasFocus.value) {
            Icon(
                imageVector = Icons.Filled.Close,
                contentDescription = "clear",
                modifier = Modifier
                    .size(16.dp)
                    .clickable {
                        // Setting the state directly does not call onValueChange, so no search
                        // runs; the popular list is requested here instead.
                        value.value = TextFieldValue("")
                        model.getPopularAddresses()
                    },
                tint = Color(0xFFB5B5B5)
            )
        }
    }
}

internal fun setTextFrom(textFrom: MutableState<TextFieldValue>, value: TextFieldValue) {
    textFrom.value = value
}

internal fun setTextTo(textTo: MutableState<TextFieldValue>, value: TextFieldValue) {
    textTo.value = value
}

internal fun getTextTo(textTo: MutableState<TextFieldValue>): TextFieldValue = textTo.value

internal fun setTextFromHasFocus(textFromHasFocus: MutableState<Boolean>, hasFocus: Boolean) {
    textFromHasFocus.value = hasFocus
}

internal fun setTextToHasFocus(textToHasFocus: MutableState<Boolean>, hasFocus: Boolean) {
    textToHasFocus.value = hasFocus
}

/**
 * Returns the active-side marker: 0f for the destination field and 180f for the pickup field.
 */
internal fun getRotateDeggres(rotateDeggres: MutableFloatState): Float = rotateDeggres.floatValue

/**
 * A tap on a search result: the keyboard goes, then the address fills the active field.
 */
internal fun bottomSheetSearchAddressClick(
    keyboardController: KeyboardController,
    data: AddressSearchDataExt,
    focusRequesterFrom: FocusRequester,
    focusRequester: FocusRequester,
    rotateDegrees: MutableFloatState,
    textTo: MutableState<TextFieldValue>,
    textFrom: MutableState<TextFieldValue>,
): () -> Unit = {
    keyboardController.hide()
    processClickAddress(focusRequesterFrom, focusRequester, rotateDegrees, textTo, textFrom, data)
}
