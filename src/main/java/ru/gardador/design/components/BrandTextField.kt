package ru.gardador.design.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import ru.gardador.design.components.fields.BrandField

/** [BrandField] with [trailingIcon] at its end. */
@Composable
fun BrandTextField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    trailingIcon: (@Composable () -> Unit)? = null,
) = BrandField(modifier = modifier, endPlace = trailingIcon, value = value, onValueChange = onValueChange)
