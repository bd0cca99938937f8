/*
 * Shows a dialog that lists the order's additional fields, observed from the shared Variables
 * singleton. Tapping a row stores that field as the selected one and switches the bottom sheet to
 * the parser sheet. The done button checks each obligatory field against the entries in
 * Variables.instance.ADDITIONAL_FIELDS. If none is missing, it flags manual order creation and
 * returns to the ConfigOrder sheet; otherwise it shows an alert naming the missing field. The back
 * button returns to ConfigOrder without setting that flag.
 */
package ru.gardador.design.screens.order.additional_fields

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.items
import androidx.compose.material.TextButton
import androidx.compose.material3.AlertDialog
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.livedata.observeAsState
import ru.gardador.api.data.api.options.AdditionalField
import ru.gardador.design.R
import ru.gardador.design.components.BaseDialog
import ru.gardador.design.components.BrandButton
import ru.gardador.design.components.BrandText
import ru.gardador.design.enums.BottomSheetEnums
import ru.gardador.design.prefs.SyncProtoRes
import ru.gardador.design.prefs.Variables

@Composable
fun AdditionalFieldsScreen() {
    // The initial value is an empty list, so until the LiveData emits, no rows are drawn and the
    // done check finds no missing field, letting it pass.
    val fields by Variables.instance.ADDITIONAL_FIELDS_BIG_STATE.observeAsState(listOf())

    // hasError controls whether the alert is shown, and both the dismiss and confirm paths reset
    // it to false. errorText holds the message for the next time the alert appears.
    var hasError by remember {
        mutableStateOf(false)
    }
    var errorText by remember {
        mutableStateOf("")
    }

    if (hasError) {
        AlertDialog(onDismissRequest = { hasError = false }, confirmButton = {
            TextButton(onClick = {
                hasError = false
            }, content = AdditionalFieldsScreenLambdas.`lambda-1`)
        }, title = AdditionalFieldsScreenLambdas.`lambda-2`, text = {
            BrandText(text = errorText, fontSize = 16)
        })
    }
    // The context is read here during composition, because the done button's click handler runs
    // outside composition, where composition locals cannot be read.
    val context = LocalContext.current

    BaseDialog(
        title = stringResource(id = R.string.additional_field_title),
        content = {
            Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                BrandButton(
                    text = stringResource(id = R.string.gotovo),
                    onClick = {
                        // The first obligatory field without a value, if any. Only the presence of an
                        // entry with the same id counts as filled; its content is not looked at.
                        val field = fields.firstOrNull {
                            // Only the exact string "1" marks a field as obligatory. For example,
                            // a field with id 5 and isObligatory "1" is skipped once any entry
                            // with id 5 exists.
                            it.isObligatory == "1" && Variables.instance.ADDITIONAL_FIELDS.none { value -> value.id == it.id }
                        }
                        if (field == null) {
                            // Only this branch sets the manual-creation flag; the back button
                            // posts the same sheet state without it.
                            Variables.instance.MUST_CREATE_ORDER_MANUALLY.postValue(true)
                            SyncProtoRes.CURRENT_SHEET_STATE.postValue(BottomSheetEnums.ConfigOrder)
                        } else {
                            // Only the first missing field is named, even if several obligatory
                            // fields are empty.
                            errorText = context.getString(R.string.addition_field_is_empty, field.fieldName)
                            hasError = true
                        }
                    },
                    modifier = Modifier.fillMaxWidth()
                )
                Spacer(modifier = Modifier.height(8.dp))
                BrandButton(
                    text = stringResource(id = R.string.back),
                    onClick = {
                        SyncProtoRes.CURRENT_SHEET_STATE.postValue(BottomSheetEnums.ConfigOrder)
                    },
                    modifier = Modifier.fillMaxWidth(),
                    color = Color(0xFFFF3300)
                )
            }
        },
        modifier = Modifier.fillMaxHeight(1f),
        listContent = {
            item {
                // The explanation always comes first, above the field rows.
                AdditionalFieldsScreenLambdas.`lambda-3`(this)
            }

            items(fields) { field: AdditionalField ->
                DrawAdditionalField(field) {
                    // The selection is stored before the sheet change is posted, so it is already
                    // in place when that change is delivered.
                    Variables.instance.SELECTED_ADDITIONAL_FIELD = field
                    SyncProtoRes.CURRENT_SHEET_STATE.postValue(BottomSheetEnums.AdditionalFieldsScreenParser)
                }
            }
        }
    )
}

@Composable
@Preview(showBackground = true)
fun AdditionalFieldsScreenPreview() {
    AdditionalFieldsScreen()
}
