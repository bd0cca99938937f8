/*
 * Shows a full-screen no-connection notice with a title, a two-part message, two images, a status
 * line and a retry button. Pressing the button sets a loading flag and launches a promo request
 * through the activity's apiUtils. Depending on the response status, the activity then takes over
 * or the screen stays up. In inspection mode, coloured boxes are drawn in place of the two images,
 * so the preview never calls NoConnectionConfig or loads an image.
 */
package ru.gardador.design.screens.deviceerrors

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import ru.gardador.design.R
import ru.gardador.design.activities.ActivityMain
import ru.gardador.design.base.BaseActivity
import ru.gardador.design.components.BrandButton
import ru.gardador.design.components.BrandText
import ru.gardador.design.config.NoConnectionConfig
import ru.gardador.design.extensions.rememberCoroutineHost
import ru.gardador.design.theme.AndroidTheme
import ru.gardador.design.theme.NO_CONNECTION_ERROR_COLOR

@Composable
fun NoConnection(
    baseActivity: BaseActivity,
    calledFromSplash: Boolean
) {
    val context = LocalContext.current
    // Drives the button's loading state. It is set before the request starts and cleared after the
    // request returns, whatever the status.
    val isLoading = remember { mutableStateOf(false) }
    val coroutineHost = rememberCoroutineHost()
    // Despite its name, this is the width fraction of the top image. It is 0.5 when the package
    // name contains "rutaxi" and 0.2 otherwise, so in a 360dp-wide column the image is 180dp or
    // 72dp wide.
    val imageRotation = remember { mutableFloatStateOf(if(context.packageName.contains("rutaxi")) 0.5f else 0.2f) }

    // Defined inside the composable, so it captures the remembered isLoading, coroutineHost and
    // the current parameters.
    fun checkConnection(){
        isLoading.value = true
        coroutineHost.launch {
            // Only the response's status and isSuccess are read below.
            val response = baseActivity.apiUtils.getPromo()
            // Any status other than 2000 (no connection) and 3000 (timeout) leaves this screen.
            // From the splash the negated isSuccess goes to processScreens, otherwise the activity
            // finishes. On 2000 or 3000 the screen stays and the button becomes usable again.
            if (response.status != 2000 && response.status != 3000) {
                if (calledFromSplash) {
                    baseActivity.processScreens(!response.isSuccess)
                } else baseActivity.finish()
            }
            // Runs after either branch, including after finish, so the flag is cleared once the
            // request has returned.
            isLoading.value = false
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(modifier = Modifier.height(24.dp))
        BrandText(
            stringResource(id = R.string.no_connection_title),
            fontWeight = FontWeight.Bold,
            fontSize = 22
        )
        Spacer(modifier = Modifier.height(16.dp))
        // Only the text appended inside withStyle takes NO_CONNECTION_ERROR_COLOR. The first part
        // keeps BrandText's default colour.
        val noConnectionTextAnnotated = buildAnnotatedString {
            append(stringResource(id = R.string.no_connection_body_1))
            withStyle(
                style = SpanStyle(
                    color = NO_CONNECTION_ERROR_COLOR
                )
            ){
                append(stringResource(id = R.string.no_connection_body_2))
            }
        }
        BrandText(noConnectionTextAnnotated, textAlign = TextAlign.Center)
        // True when rendered by preview tooling. Boxes with the same weights and widths as the
        // images below keep the layout the same.
        if(LocalInspectionMode.current){
            // Weight 1f gives this column all the height left after the fixed texts, spacers and
            // button. Its two children split that height 1:2, so 300dp left over gives 100dp and
            // 200dp.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .background(Color.Blue)
                        .fillMaxWidth(imageRotation.floatValue)
                )
                Box(
                    modifier = Modifier
                        .weight(2f)
                        .background(Color.Red)
                        .fillMaxWidth(0.8f)
                )
            }
        }else{
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The config is read on every recomposition. logo is drawn above and subLogo
                // below.
                AsyncImage(
                    model = NoConnectionConfig.get().logo,
                    contentDescription = "no connection logo",
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth(imageRotation.floatValue)
                )
                AsyncImage(
                    model = NoConnectionConfig.get().subLogo,
                    contentDescription = "no connection logo",
                    modifier = Modifier
                        .weight(2f)
                        .fillMaxWidth(0.8f)
                )
            }
        }

        BrandText(
            stringResource(id = R.string.no_connection),
            color = NO_CONNECTION_ERROR_COLOR,
        )

        Spacer(modifier = Modifier.height(56.dp))
        // The button gets isLoading on each recomposition, so it reflects the flag that
        // checkConnection sets and clears.
        BrandButton(
            text = stringResource(id = R.string.check_connection),
            onClick = { checkConnection() },
            isLoading = isLoading.value,
            modifier = Modifier.fillMaxWidth(0.8f)
        )
        // The spacers have fixed heights, so only the weighted image column grows or shrinks with
        // the screen height.
        Spacer(modifier = Modifier.height(32.dp))

    }
}

@Preview
@Composable
fun NoConnectionPreview() = AndroidTheme {
    // A bare ActivityMain is enough here because checkConnection runs only on a button click.
    NoConnection(baseActivity = ActivityMain(), calledFromSplash = false)
}
