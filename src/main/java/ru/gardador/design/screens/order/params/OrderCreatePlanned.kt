package ru.gardador.design.screens.order.params

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import ru.gardador.design.R
import ru.gardador.design.components.BaseDialog
import ru.gardador.design.components.BrandButton
import ru.gardador.design.components.BrandText
import ru.gardador.design.components.VerticalWheelPicker
import ru.gardador.design.enums.BottomSheetEnums
import ru.gardador.design.prefs.SyncProtoRes
import ru.gardador.design.prefs.Variables
import ru.gardador.design.theme.COLOR_BLACK
import ru.gardador.design.theme.COLOR_GRAY

/** Days offered for a planned order, today first. */
private const val PLANNED_DAYS = 7

/**
 * Sheet OrderCreatePlanned: day, hour and minute wheels (PickDateAndTimeItemContent). The chosen
 * time becomes Variables.SELECTED_TIME_WHEN, read by the order draft and the order params row.
 */
@Composable
fun OrderCreatePlanned() {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val itemHei = 40.dp
    // The wheels start at the time chosen before, or at half an hour from now.
    val start = remember {
        Calendar.getInstance().apply {
            val saved = Variables.getInstance().SELECTED_TIME_WHEN
            if (saved != null) timeInMillis = saved else add(Calendar.MINUTE, 30)
        }
    }
    val datesValues = remember {
        (0 until PLANNED_DAYS).map { i ->
            when (i) {
                0 -> "Сегодня"
                1 -> "Завтра"
                else -> SimpleDateFormat("EE, d MMM", Locale.getDefault())
                    .format(Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, i) }.time)
            }
        }
    }
    val hourValues = remember { (0..23).map { "%02d".format(it) } }
    val minuteValues = remember { (0..55 step 5).map { "%02d".format(it) } }
    // Days from the start of today, so a time tomorrow morning is on the second day whatever the hour now.
    val today = Calendar.getInstance().apply {
        set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }
    val dayIndex = ((start.timeInMillis - today.timeInMillis) / 86_400_000L).toInt()
    val currentDateIndex = remember { mutableIntStateOf(dayIndex.coerceIn(0, PLANNED_DAYS - 1)) }
    val currentHourIndex = remember { mutableIntStateOf(start[Calendar.HOUR_OF_DAY]) }
    val currentMinuteIndex = remember { mutableIntStateOf((start[Calendar.MINUTE] / 5).coerceAtMost(11)) }
    val datesState = rememberLazyListState(currentDateIndex.intValue)
    val hourState = rememberLazyListState(currentHourIndex.intValue)
    val minuteState = rememberLazyListState(currentMinuteIndex.intValue)
    val controller = remember { Ref.ObjectRef<Calendar>().apply { element = start } }
    val hours = remember { Ref.IntRef().apply { element = start[Calendar.HOUR_OF_DAY] } }
    val minutes = remember { Ref.IntRef().apply { element = start[Calendar.MINUTE] } }
    val selectedDate = remember { mutableStateOf("") }
    val content = remember {
        PickDateAndTimeItemContent(
            itemHei, hourValues, hourState, minuteValues, minuteState, datesValues, datesState,
            currentDateIndex, controller, hours, minutes,
            Ref.ObjectRef<String>().apply { element = "" }, Ref.IntRef(), Ref.IntRef(),
            Ref.ObjectRef<String>().apply { element = "" }, context, Ref.ObjectRef<String>().apply { element = "" },
            scope, "", "", "", start[Calendar.MONTH], start[Calendar.YEAR], selectedDate,
            currentHourIndex, currentMinuteIndex,
        )
    }

    BaseDialog(
        title = stringResource(R.string.order_add_planed),
        bottomDialogContent = {
            BrandButton(
                text = stringResource(R.string.submit),
                onClick = {
                    pickedCalendar(currentDateIndex, hourValues, currentHourIndex, minuteValues, currentMinuteIndex, controller, hours, minutes, selectedDate)
                    // A time already past orders a car now.
                    val time = controller.element.timeInMillis
                    Variables.getInstance().SELECTED_TIME_WHEN = if (time > System.currentTimeMillis()) time else null
                    SyncProtoRes.CURRENT_SHEET_STATE.postValue(BottomSheetEnums.OrderParams)
                },
                modifier = Modifier.fillMaxWidth(),
            )
        }
    ) {
        item { content(this) }
    }
}

/** Builds the chosen time from the three wheels into the shared holders. */
private fun pickedCalendar(
    currentDateIndex: MutableIntState,
    hourValues: List<String>,
    currentHourIndex: MutableIntState,
    minuteValues: List<String>,
    currentMinuteIndex: MutableIntState,
    controller: Ref.ObjectRef<Calendar>,
    hours: Ref.IntRef,
    minutes: Ref.IntRef,
    selectedDate: MutableState<String>,
) {
    hours.element = hourValues[currentHourIndex.intValue].toInt()
    minutes.element = minuteValues[currentMinuteIndex.intValue].toInt()
    controller.element = Calendar.getInstance().apply {
        add(Calendar.DAY_OF_YEAR, currentDateIndex.intValue)
        set(Calendar.HOUR_OF_DAY, hours.element)
        set(Calendar.MINUTE, minutes.element)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }
    selectedDate.value = SimpleDateFormat("d MMMM, HH:mm", Locale.getDefault()).format(controller.element.time)
}

/** The day wheel; it shares the holders of the hour and minute wheels. */
@Composable
internal fun DateTimeWheelsContent(
    datesValues: List<String>,
    datesState: LazyListState,
    itemHei: Dp,
    currentDateIndex: MutableIntState,
    controller: Ref.ObjectRef<Calendar>,
    hours: Ref.IntRef,
    minutes: Ref.IntRef,
    day2: Ref.ObjectRef<String>,
    dayWeek2: Ref.IntRef,
    calendarMonth2: Ref.IntRef,
    dayOfWeek2: Ref.ObjectRef<String>,
    context: Context,
    month2: Ref.ObjectRef<String>,
    hourValues: List<String>,
    minuteValues: List<String>,
    score: CoroutineScope,
    dayOfWeek: String,
    day: String,
    month: String,
    calendarMonth: Int,
    currentYear: Int,
    selectedDate: MutableState<String>,
    currentHourIndex: MutableIntState,
    currentMinuteIndex: MutableIntState,
    hourState: LazyListState,
    minuteState: LazyListState,
) {
    VerticalWheelPicker(
        modifier = Modifier.fillMaxWidth(),
        itemCount = datesValues.size,
        listState = datesState,
        itemHeight = itemHei,
        visibleItemsCount = 5,
        selectionListener = { i ->
            currentDateIndex.intValue = i
            pickedCalendar(currentDateIndex, hourValues, currentHourIndex, minuteValues, currentMinuteIndex, controller, hours, minutes, selectedDate)
        },
        itemContentProvider = WheelItemContent(datesValues, currentDateIndex),
    )
}

/** Hour wheel selection: stores the index and rebuilds the chosen time. */
internal class HourSelectionListener(
    private val currentHourIndex: MutableIntState,
    private val controller: Ref.ObjectRef<Calendar>,
    private val hours: Ref.IntRef,
    private val minutes: Ref.IntRef,
    day2: Ref.ObjectRef<String>,
    dayWeek2: Ref.IntRef,
    calendarMonth2: Ref.IntRef,
    dayOfWeek2: Ref.ObjectRef<String>,
    context: Context,
    month2: Ref.ObjectRef<String>,
    private val hourValues: List<String>,
    private val minuteValues: List<String>,
    score: CoroutineScope,
    dayOfWeek: String,
    day: String,
    month: String,
    calendarMonth: Int,
    currentYear: Int,
    private val currentDateIndex: MutableIntState,
    private val selectedDate: MutableState<String>,
    private val currentMinuteIndex: MutableIntState,
    hourState: LazyListState,
    minuteState: LazyListState,
) : (Int) -> Unit {
    override fun invoke(index: Int) {
        currentHourIndex.intValue = index
        pickedCalendar(currentDateIndex, hourValues, currentHourIndex, minuteValues, currentMinuteIndex, controller, hours, minutes, selectedDate)
    }
}

/** Minute wheel selection: stores the index and rebuilds the chosen time. */
internal class MinuteSelectionListener(
    private val currentMinuteIndex: MutableIntState,
    private val controller: Ref.ObjectRef<Calendar>,
    private val hours: Ref.IntRef,
    private val minutes: Ref.IntRef,
    day2: Ref.ObjectRef<String>,
    dayWeek2: Ref.IntRef,
    calendarMonth2: Ref.IntRef,
    dayOfWeek2: Ref.ObjectRef<String>,
    context: Context,
    month2: Ref.ObjectRef<String>,
    private val hourValues: List<String>,
    private val minuteValues: List<String>,
    score: CoroutineScope,
    dayOfWeek: String,
    day: String,
    month: String,
    calendarMonth: Int,
    currentYear: Int,
    private val currentDateIndex: MutableIntState,
    private val selectedDate: MutableState<String>,
    private val currentHourIndex: MutableIntState,
    hourState: LazyListState,
    minuteState: LazyListState,
) : (Int) -> Unit {
    override fun invoke(index: Int) {
        currentMinuteIndex.intValue = index
        pickedCalendar(currentDateIndex, hourValues, currentHourIndex, minuteValues, currentMinuteIndex, controller, hours, minutes, selectedDate)
    }
}

internal fun HourItemContent(hours: List<String>, currentHourIndex: MutableIntState) =
    WheelItemContent(hours, currentHourIndex)

internal fun MinuteItemContent(minutes: List<String>, currentMinuteIndex: MutableIntState) =
    WheelItemContent(minutes, currentMinuteIndex)

/** One row of a wheel; the selected row is drawn dark, the others grey. */
private fun WheelItemContent(values: List<String>, selected: MutableIntState): @Composable (Int) -> Unit = { i ->
    BrandText(
        text = values[i],
        color = if (i == selected.intValue) COLOR_BLACK else COLOR_GRAY,
        fontSize = 18,
    )
}
