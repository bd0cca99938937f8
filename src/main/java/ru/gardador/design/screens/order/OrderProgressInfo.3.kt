package ru.gardador.design.screens.order

import android.graphics.Matrix
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.PaintingStyle
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.valentinilk.shimmer.shimmer
import kotlin.math.PI
import kotlin.math.sin
import ru.gardador.design.R
import ru.gardador.design.components.BrandText
import ru.gardador.design.components.DialogTopComponent

private val ORDER_TOP_HEIGHT = 120.dp

// Shimmering placeholder of the driver block, shown while the driver data is loading.
@Composable
private fun OrderDriverLoader(shimmerBackgroundColor: Color = Color.Gray) {

    // shimmer comes last, so it covers the background and padding of the whole block.
    Column(
        Modifier
            .fillMaxWidth()
            .background(
                Color.White,
                RoundedCornerShape(topStart = 32.dp, topEnd = 32.dp)
            )
            .padding(bottom = 16.dp)
            .shimmer(),
        horizontalAlignment = Alignment.CenterHorizontally

    ) {

        Spacer(modifier = Modifier.height(8.dp))
        DialogTopComponent()
        Spacer(modifier = Modifier.height(8.dp))

        Column(
            Modifier.height(ORDER_TOP_HEIGHT),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Text is transparent, so only the background shows. The string sets the size of the
            // shimmer block.
            BrandText(
                text = pluralStringResource(id = R.plurals.wait_time_config, 1,1),
                modifier = Modifier
                    .background(
                        shimmerBackgroundColor
                    ),
                color = Color.Transparent,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold
            )
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                Box(
                    Modifier.size(60.dp)
                        .background(shimmerBackgroundColor)
                )

                Column(
                    modifier = Modifier
                        .padding(
                            start = 12.dp
                        )
                        .weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.BottomStart) {
                        // Literal strings only size the placeholder blocks and are never visible.
                        BrandText(
                            text = "driver.name",
                            modifier = Modifier
                                .background(
                                    shimmerBackgroundColor
                                ),
                            color = Color.Transparent,
                            fontSize = 18.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                    Box(
                        modifier = Modifier.weight(1f),
                        contentAlignment = Alignment.TopStart
                    ) {
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.Start
                        ) {
                            Image(
                                painter = painterResource(id = R.drawable.star),
                                contentDescription = "driver stars"
                            )
                            BrandText(
                                text = "5.0",
                                modifier = Modifier
                                    .background(
                                        shimmerBackgroundColor
                                    ),
                                color = Color.Transparent,
                                fontSize = 16.sp
                            )
                        }
                    }
                }

                Column(
                    modifier = Modifier,
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Box(
                        modifier = Modifier.weight(1f),
                        contentAlignment = Alignment.BottomStart
                    ) {
                        BrandText(
                            text = "autoName",
                            modifier = Modifier
                                .background(
                                    shimmerBackgroundColor
                                ),
                            color = Color.Transparent,
                            fontSize = 16.sp
                        )
                    }
                    Box(
                        modifier = Modifier,
                        contentAlignment = Alignment.TopStart
                    ) {
                        BrandText(
                            text = "autoNumber",
                            modifier = Modifier
                                .background(
                                    shimmerBackgroundColor
                                ),
                            color = Color.Transparent,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                    Box(
                        modifier = Modifier.weight(1f),
                        contentAlignment = Alignment.TopStart
                    ) {
                        BrandText(
                            text = "autoColor",
                            modifier = Modifier
                                .background(
                                    shimmerBackgroundColor
                                ),
                            color = Color.Transparent,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun BrandFillingIndicator(
    modifier: Modifier,
    tint: Color = Color.Magenta,
    trackColor: Color = Color.White,
    strokeWidth: Dp = 28.dp,
) {
    // Mirrors the animated value into state so each frame recomposes and rebuilds the settings
    // with the new rotation.
    var currentRotation by remember { mutableStateOf(0f) }
    val rotation = remember { Animatable(currentRotation) }

    // Keyed on Unit, so the animation is not restarted when the parameters change.
    LaunchedEffect(Unit) {
        // The target is fixed when the effect starts, at 0 + 270. With Restart, the value runs
        // 0→270 linearly every 2000 ms and then jumps back to 0.
        rotation.animateTo(
            targetValue = currentRotation + 270f,
            animationSpec = infiniteRepeatable(
                animation = tween(2000, easing = LinearEasing),
                repeatMode = RepeatMode.Restart
            )
        ) {
            currentRotation = value
        }
    }

    val settings = CircularLoaderSettings(
        tint = tint,
        trackColor = trackColor,
        strokeWidth = strokeWidth,
        rotation = currentRotation
    )

    Canvas(
        modifier = modifier
            .fillMaxSize()
    ) {
        // Piece lengths in degrees, paired by index with start positions given as fractions of a
        // full turn.
        val angles = intArrayOf(48, 96, 18, 28, 300)
        val offsets = floatArrayOf(0.575f, 0.64f, 0.81f, 0.815f, 0.18f)

        // The bound must match the size of both arrays.
        for (i in 0..4) {
            // Angle in degrees taken up by one round cap: half the stroke over the radius of the
            // stroke's centre line. The radius comes from the height only. With a 28 px stroke and
            // a 200 px canvas, 14 / (100 - 14) × 180/π ≈ 9.33°.
            val widthRoundAngle = (strokeWidth.toPx() / 2) / ((size.height / 2) - (strokeWidth.toPx() / 2)) * (180 / PI)
            val middleOfAngle = angles[i] / 2f + widthRoundAngle
            drawCircularLoader(
                settings.copy(
                    start = offsets[i],
                    end = offsets[i] + (angles[i] / 360f),
                    sweep = angles[i].toFloat() - (widthRoundAngle.toFloat()) + ((angles[i] / 3).toFloat()) * sin(2 * PI * (middleOfAngle / 360f)).toFloat()
                )
            )
        }

        // A fixed 20° piece at half a turn. With sweep left at 0, it is drawn as the span from
        // start to end.
        drawCircularLoader(
            settings.copy(
                start = 0.5f,
                end = 0.5f + (20 / 360f)
            )
        )
    }
}

// TODO Change draw method for alpha shadow between colors
data class CircularLoaderSettings(
    val start: Float,
    val end: Float,
    val sweep: Float = 0f,
    val tint: Color,
    val trackColor: Color,
    val strokeWidth: Dp,
    val rotation: Float
)

fun DrawScope.drawCircularLoader(settings: CircularLoaderSettings) {

    val stroke = Stroke(
        width = settings.strokeWidth.toPx(),
        cap = StrokeCap.Round
    )

    val gradient = android.graphics.SweepGradient(
        0f,
        0f,
        settings.tint.toArgb(),
        settings.trackColor.toArgb()
    )
    /**
     * The sweep gradient is centred at the canvas origin, and the matrix turns it 110° about that
     * same point.
     */
    gradient.setLocalMatrix(Matrix().apply { setRotate(110f, 0f, 0f) })
    /**
     * With a sweep set, the arc is anchored at its end, moved on by the sweep. Zero means "no
     * sweep" and anchors at start. Subtracting 90 puts fraction 0 at twelve o'clock. mod keeps the
     * result in [0, 360).
     */
    val startAngle =
        (360f * (if (settings.sweep == 0f) settings.start else settings.end) - 90 + settings.rotation + settings.sweep).mod(360f)

    /**
     * Zero sweep spans end - start of a full turn. Otherwise the native arc is drawn backwards by
     * the sweep, while the Compose arc below negates it again to run forwards.
     */
    val sweep = if (settings.sweep == 0f) 360f * (settings.end - settings.start) else -settings.sweep

    drawArc(
        brush = androidx.compose.ui.graphics.Brush.radialGradient(
            0.166f to settings.tint,
            0.17f to settings.trackColor
        ),
        startAngle = startAngle,
        sweepAngle = if (settings.sweep == 0f) sweep else -sweep,
        useCenter = false,
        style = stroke,
        size = Size(
            size.width - settings.strokeWidth.toPx(),
            size.height - settings.strokeWidth.toPx()
        ),
        topLeft = Offset(x = settings.strokeWidth.toPx() / 2, y = settings.strokeWidth.toPx() / 2)
    )
    drawIntoCanvas {
        val paint = Paint().apply {
            shader = gradient
            style = PaintingStyle.Stroke
            strokeWidth = settings.strokeWidth.toPx()
            strokeCap = StrokeCap.Round
            // On an Android Paint with a shader, only this colour's alpha is used.
            color = settings.tint
        }.asFrameworkPaint()

        // This is concatenated onto the canvas matrix, turning it about the canvas centre so the
        // native arc's angle 0 lands on startAngle without the animated rotation.
        it.nativeCanvas.concat(
            Matrix().apply {
                setRotate(
                    startAngle - settings.rotation,
                    it.nativeCanvas.width / 2f,
                    it.nativeCanvas.height / 2f
                )
            }
        )

        it.nativeCanvas.drawArc(
            (settings.strokeWidth.toPx() / 2f),
            (settings.strokeWidth.toPx() / 2f),
            (it.nativeCanvas.width - (settings.strokeWidth.toPx() / 2f)),
            (it.nativeCanvas.height - (settings.strokeWidth.toPx() / 2f)),
            0f,
            sweep,
            false,
            paint
        )
    }
}

@Preview
@Composable
fun OrderDriverLoaderPreviw() {
    BrandFillingIndicator(
        modifier = Modifier,
        tint = BrandColor,
        trackColor = BrandWhite,
        strokeWidth = 28.dp,
    )
}
