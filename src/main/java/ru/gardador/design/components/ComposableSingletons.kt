/*
 * Holds ready-made composable content as singleton lambda values, grouped in nested objects, so
 * the same instances can be handed to composables that take a content slot. Each lambda's receiver
 * type fixes where it can run: in a column, a lazy list item or an animated-visibility block. The
 * button and the red label have empty click handlers.
 */
package ru.gardador.design.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import ru.gardador.design.R
import ru.gardador.design.theme.COLOR_RED

object ComposableLambdas {

    object BaseDialogKt {
        /**
         * The ColumnScope receiver means this can only be invoked as content of a column-style
         * layout.
         */
        internal val lambda_1: @Composable ColumnScope.() -> Unit =
            @Composable {
                BrandText(
                    text = "Some text"
                )
            }
        /**
         * Spans the full width its parent allows.
         */
        internal val lambda_2: @Composable () -> Unit =
            @Composable {
                BrandButton(
                    onClick = { },
                    text = "Test",
                    modifier = Modifier.fillMaxWidth()
                )
            }

        internal val lambda_3: @Composable LazyItemScope.() -> Unit =
            @Composable {
                BrandText(
                    text = "Hello world",
                )
            }

        internal val lambda_4: @Composable () -> Unit =
            @Composable {
                // Because padding comes before clickable in the chain, the 16dp bottom gap lies
                // outside the click target. The label text is read from resources during
                // composition, so it follows the current locale.
                BrandText(
                    modifier = Modifier
                        .padding(bottom = 16.dp)
                        .clickable(
                            onClick = {},
                        ),
                    text = stringResource(id = R.string.remove),
                    color = COLOR_RED,
                    fontWeight = FontWeight.Bold
                )
            }

        /**
         * Renders the same text as lambda_3 and lambda_6 and takes the same LazyItemScope
         * receiver.
         */
        internal val lambda_5: @Composable LazyItemScope.() -> Unit =
            @Composable {
                BrandText(
                    text = "Hello world",
                )
            }

        internal val lambda_6: @Composable LazyItemScope.() -> Unit =
            @Composable {
                BrandText(
                    text = "Hello world",
                )
            }
    }

    object CardDrawerKt {
        /**
         * Its AnimatedVisibilityScope receiver limits it to animated-visibility content. It draws
         * a fixed 16dp icon.
         */
        internal val lambda_1: @Composable AnimatedVisibilityScope.() -> Unit =
            @Composable {
                Image(
                    painter = painterResource(id = R.drawable.selected),
                    contentDescription = "selected method",
                    modifier = Modifier.size(16.dp)
                )
            }
    }
}
