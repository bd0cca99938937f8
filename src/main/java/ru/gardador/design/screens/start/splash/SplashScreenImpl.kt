/*
 * Shows a full-screen splash made of one image, whose resource id comes from AppInitializer.info,
 * inside a padded white column; SplashPreview renders the same screen for the IDE preview.
 */
package ru.gardador.design.screens.start.splash

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import ru.gardador.design.config.AppInitializer

@Composable
fun SplashScreenImpl()
{
    // Padding comes before background in the chain, so the white fill covers only the area inside
    // the 16dp inset.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp)
            .background(Color.White),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    )
    {
        // FillWidth scales the image to the column's width, so a tall image may be cut off at the
        // bottom and a wide one leaves empty space below.
        Image(
            painter = painterResource(AppInitializer.info.splashScreenImage),
            contentDescription = "",
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.FillWidth
        )
    }
}

@Preview(showBackground = true)
@Composable
fun SplashPreview()
{
    SplashScreenImpl()
}
