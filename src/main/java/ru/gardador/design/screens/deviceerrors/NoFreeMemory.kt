/*
 * Draws a full-screen white warning page with a title, a message and one button that calls the
 * caller's onClickOk. The message formats R.string.device_no_memory with the number 512 and the
 * available-memory text from the device utilities. In IDE inspection mode that text is a fixed
 * placeholder. A fixed-weight layout divides the page into a small top gap, a text block and a
 * button block.
 */
package ru.gardador.design.screens.deviceerrors

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import ru.gardador.design.R
import ru.gardador.design.components.BrandButton
import ru.gardador.design.components.BrandText
import ru.gardador.design.extensions.rememberDeviceUtils

@Composable
fun NoFreeMemory(
    onClickOk: () -> Unit = {},
) {
    // The utilities are remembered on every composition, but they are read only outside inspection
    // mode.
    val utils = rememberDeviceUtils()
    // Placeholder value while rendering in the IDE preview
    val availableMemory =
        if (LocalInspectionMode.current) "0 Мб" else utils.availableMemoryAuto

    // The padding comes after background, so the 32.dp bands at the top and bottom are white as
    // well.
    val modifierContainer = Modifier
        .fillMaxSize()
        .background(Color.White)
        .padding(vertical = 32.dp)

    // The height left after padding is split by weights 0.2 : 1 : 1. For example, 1100 px gives
    // 100, 500 and 500.
    Column(
        modifier = modifierContainer,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        Spacer(modifier = Modifier.weight(0.2f))

        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Three equal spacers share the free height of the upper block, so the title and
            // message sit between equal gaps.
            Spacer(modifier = Modifier.weight(1f))

            BrandText(
                text = stringResource(R.string.warning),
                textSize = 26,
                textAlign = TextAlign.Center
            )

            Spacer(modifier = Modifier.weight(1f))

            BrandText(
                text = stringResource(R.string.device_no_memory, 512, availableMemory),
                textSize = 16,
                modifier = Modifier.fillMaxWidth(0.85f),
                textAlign = TextAlign.Center
            )

            Spacer(modifier = Modifier.weight(1f))
        }
        // Bottom arrangement pins the button to the lower edge of its half of the page.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Bottom,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            BrandButton(
                text = stringResource(R.string.good),
                onClick = onClickOk,
                modifier = Modifier
                    .fillMaxWidth(0.8f)
            )
        }
    }
}

@Preview
@Composable
fun NoFreeMemoryPreview() {
    // The default no-op onClickOk is used, and inspection mode makes the message show the
    // placeholder.
    NoFreeMemory()
}
