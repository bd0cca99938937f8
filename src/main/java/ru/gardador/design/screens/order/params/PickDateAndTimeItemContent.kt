/*
 * Lays out a date-and-time picker: a date wheel that takes the spare width, then an hour wheel and
 * a minute wheel, with two thin lines drawn over them to frame the selected row. The class is
 * built with every value list, scroll state, index state and shared holder, and invoke() only
 * hands these on. DateTimeWheelsContent draws the date wheel, and each time wheel gets a selection
 * listener and an item-content provider built from the same objects. Because all three receive the
 * same Ref holders and the same MutableState and MutableIntState instances, a value written
 * through one wheel can be read by the others.
 */
package ru.gardador.design.screens.order.params

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import java.util.Calendar
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import ru.gardador.design.components.VerticalWheelPicker

/**
 * Holds the picker's inputs so that one instance can be invoked as a composable. Each values list
 * pairs with the LazyListState of its wheel, and each wheel's scroll index refers to a position in
 * that list.
 */
class PickDateAndTimeItemContent(
    // ─── PARAMS ─────────────────────────────────────────
    private val itemHei: Dp,

    private val hourValues: List<String>,
    private val hourState: LazyListState,

    private val minuteValues: List<String>,
    private val minuteState: LazyListState,

    private val datesValues: List<String>,
    private val datesState: LazyListState,
    private val currentDateIndex: MutableIntState,

    // Shared holders: the wheel listeners update them in place.
    private val controller: Ref.ObjectRef<Calendar>,
    private val hours: Ref.IntRef,
    private val minutes: Ref.IntRef,
    private val day2: Ref.ObjectRef<String>,
    private val dayWeek2: Ref.IntRef,
    private val calendarMonth2: Ref.IntRef,
    private val dayOfWeek2: Ref.ObjectRef<String>,
    private val context: Context,
    private val month2: Ref.ObjectRef<String>,
    private val score: CoroutineScope,
    private val dayOfWeek: String,
    private val day: String,
    private val month: String,
    private val calendarMonth: Int,
    private val currentYear: Int,
    private val selectedDate: MutableState<String>,
    private val currentHourIndex: MutableIntState,
    private val currentMinuteIndex: MutableIntState,
) {
    /**
     * Builds the whole picker on every recomposition. New listener and item-content objects are
     * created each time, but they wrap the same state instances, so the selection survives
     * recomposition. The LazyItemScope argument is not read here.
     */
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // Later children of a Box are drawn on top of earlier ones. The selection lines are
        // therefore painted over the wheels. Center alignment puts the one-item-tall band at the
        // Box's vertical middle.
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ){
            // Top alignment keeps the three wheels' first rows level even when their heights
            // differ.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top,
            ) {
                // weight(1f) gives the date wheel all the width left after the two time wheels
                // have taken their minimum 56dp each. BoxWithConstraints exposes that width to
                // DateTimeWheelsContent.
                BoxWithConstraints(
                    modifier = Modifier.weight(1f),
                ) {
                    DateTimeWheelsContent(
                        datesValues = datesValues,
                        datesState = datesState,
                        itemHei = itemHei,
                        currentDateIndex = currentDateIndex,
                        controller = controller,
                        hours = hours,
                        minutes = minutes,
                        day2 = day2,
                        dayWeek2 = dayWeek2,
                        calendarMonth2 = calendarMonth2,
                        dayOfWeek2 = dayOfWeek2,
                        context = context,
                        month2 = month2,
                        hourValues = hourValues,
                        minuteValues = minuteValues,
                        score = score,
                        dayOfWeek = dayOfWeek,
                        day = day,
                        month = month,
                        calendarMonth = calendarMonth,
                        currentYear = currentYear,
                        selectedDate = selectedDate,
                        currentHourIndex = currentHourIndex,
                        currentMinuteIndex = currentMinuteIndex,
                        hourState = hourState,
                        minuteState = minuteState,
                    )
                }
                // The hour wheel's itemCount comes from hourValues, so any scroll index it reports
                // stays in range for that list. It shows five rows, so the middle (third) row is
                // the one framed by the overlay.
                VerticalWheelPicker(
                    modifier = Modifier
                        .widthIn(min = 56.dp),
                    itemCount = hourValues.size,
                    listState = hourState,
                    itemHeight = itemHei,
                    visibleItemsCount = 5,
                    selectionListener = HourSelectionListener(
                        currentHourIndex = currentHourIndex,
                        controller = controller,
                        hours = hours,
                        minutes = minutes,
                        day2 = day2,
                        dayWeek2 = dayWeek2,
                        calendarMonth2 = calendarMonth2,
                        dayOfWeek2 = dayOfWeek2,
                        context = context,
                        month2 = month2,
                        hourValues = hourValues,
                        minuteValues = minuteValues,
                        score = score,
                        dayOfWeek = dayOfWeek,
                        day = day,
                        month = month,
                        calendarMonth = calendarMonth,
                        currentYear = currentYear,
                        currentDateIndex = currentDateIndex,
                        selectedDate = selectedDate,
                        currentMinuteIndex = currentMinuteIndex,
                        hourState = hourState,
                        minuteState = minuteState
                        ),
                    itemContentProvider = HourItemContent(hours = hourValues, currentHourIndex = currentHourIndex),
                )
                // Mirrors the hour wheel but is driven by minuteValues and minuteState. It also
                // shows five rows with the same item height, so its middle row lines up with the
                // hour wheel's.
                VerticalWheelPicker(
                    modifier = Modifier.widthIn(min = 56.dp),
                    itemCount = minuteValues.size,
                    listState = minuteState,
                    itemHeight = itemHei,
                    visibleItemsCount = 5,
                    selectionListener = MinuteSelectionListener(
                        currentMinuteIndex = currentMinuteIndex,
                        controller = controller,
                        hours = hours,
                        minutes = minutes,
                        day2 = day2,
                        dayWeek2 = dayWeek2,
                        calendarMonth2 = calendarMonth2,
                        dayOfWeek2 = dayOfWeek2,
                        context = context,
                        month2 = month2,
                        hourValues = hourValues,
                        minuteValues = minuteValues,
                        score = score,
                        dayOfWeek = dayOfWeek,
                        day = day,
                        month = month,
                        calendarMonth = calendarMonth,
                        currentYear = currentYear,
                        currentDateIndex = currentDateIndex,
                        selectedDate = selectedDate,
                        currentHourIndex = currentHourIndex,
                        hourState = hourState,
                        minuteState = minuteState
                    ),
                    itemContentProvider = MinuteItemContent(minutes = minuteValues, currentMinuteIndex = currentMinuteIndex),
                )
            }

            // The band is exactly itemHei tall and centered by the Box, so its lines mark the top
            // and bottom edges of the middle row. For example, with itemHei = 40dp the lines fall
            // at 0–1dp and 39–40dp of the band.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(itemHei),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The top border line is 1dp tall and spans the full width.
                Spacer(
                    modifier = Modifier
                        .height(1.dp)
                        .fillMaxWidth()
                        .background(Color.Black),
                )
                // This flexible spacer takes all the height left between the two 1dp lines (38dp
                // when itemHei is 40dp). That pushes the second line to the bottom edge of the
                // band.
                Spacer(modifier = Modifier.weight(1f))
                // The bottom border line matches the top one, closing the frame around the
                // selected row.
                Spacer(
                    modifier = Modifier
                        .height(1.dp)
                        .fillMaxWidth()
                        .background(Color.Black),
                )
            }
        }
    }
}
