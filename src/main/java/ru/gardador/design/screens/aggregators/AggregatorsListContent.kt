/*
 * Builds the content of a lazy list for the aggregators screen as a callable that receives the
 * LazyListScope. Each call checks the loading state and emits either ten shimmering placeholder
 * rows or one row per aggregator. Each real row is drawn by CustomAggregatorScreenComponents,
 * which receives the shared model and the cancel-id state. Both State values are read inside
 * invoke, so the lazy list content depends on them when the list runs this builder.
 */
package ru.gardador.design.screens.aggregators

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.valentinilk.shimmer.shimmer
import ru.gardador.api.data.api.aggregator.AggregatorData
import ru.gardador.design.models.AggregatorsModel

internal class AggregatorsListContent(
    private val isLoading: State<Boolean>,
    private val shimmerBackgroundColor: Color,
    private val aggregators: State<List<AggregatorData>>,
    private val aggregatorsModel: AggregatorsModel,
    private val cancelAggregatorId: MutableState<String>,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyListScope: LazyListScope) {
        // A true loading flag always yields exactly 10 placeholder items, whatever the size of the
        // aggregator list.
        if (isLoading.value) {
            // Shimmer placeholder rows while the list is loading
            lazyListScope.items(count = 10) {
                // Each row is at least 64 dp tall and has no bottom padding, so consecutive rows
                // are separated only by the 8 dp top padding.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .shimmer()
                        .heightIn(min = 64.dp)
                        .padding(
                            start = 8.dp,
                            top = 8.dp,
                            end = 8.dp,
                            bottom = 0.dp
                        ),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // This is a 48 dp rounded square at the start of the row.
                    Box(
                        modifier = Modifier
                            .size(48.dp)
                            .background(shimmerBackgroundColor, shape = RoundedCornerShape(8.dp))
                    )

                    Spacer(modifier = Modifier.width(4.dp))

                    // weight(1f) gives the text column all the width left between the leading 48
                    // dp square plus its 4 dp spacer and the trailing 48 dp block.
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // fillParentMaxWidth takes a fraction of the lazy list's parent width, not
                        // of this column. With a 360 dp parent, this bar is 144 dp wide.
                        Box(
                            modifier = Modifier
                                .fillParentMaxWidth(0.4f)
                                .height(16.dp)
                                .background(shimmerBackgroundColor, shape = RoundedCornerShape(8.dp))

                        )

                        Spacer(modifier = Modifier.height(8.dp))

                        // The second bar is half the parent width, so with a 360 dp parent it is
                        // 180 dp, wider than the first bar.
                        Box(
                            modifier = Modifier
                                .fillParentMaxWidth(0.5f)
                                .height(16.dp)
                                .background(shimmerBackgroundColor, shape = RoundedCornerShape(8.dp))
                        )
                    }

                    // The trailing 48 by 24 dp block stays at the end of the row because the
                    // column before it takes the remaining space.
                    Box(
                        modifier = Modifier
                            .width(48.dp)
                            .height(24.dp)
                            .background(shimmerBackgroundColor, shape = RoundedCornerShape(8.dp))
                    )
                }
            }
        } else {
            // The list is read once, so the item count and each index lookup use the same
            // snapshot.
            val aggregatorsList = aggregators.value
            // Because the key is null, items are identified by position. All items share one null
            // content type, and the index is passed on to each row.
            lazyListScope.items(
                count = aggregatorsList.size,
                key = null,
                contentType = { null }
            ) { index ->
                CustomAggregatorScreenComponents(
                    aggregatorsList[index],
                    aggregatorsModel,
                    cancelAggregatorId,
                    index
                )
            }
        }
    }
}
