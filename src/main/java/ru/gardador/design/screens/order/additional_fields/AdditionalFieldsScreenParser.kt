/*
 * Shows an editor for the additional field held in Variables.instance.SELECTED_ADDITIONAL_FIELD
 * and writes the chosen value back into Variables.instance.ADDITIONAL_FIELDS. The field's saved
 * value seeds the text state. When the field defines select values, the typed text filters them
 * and a tapped row is stored at once. Otherwise the Done button runs the obligatory and regex
 * checks before storing. A failed check fills errorText and raises hasError, which shows an alert
 * until OK is pressed, while each save and the Back button post AdditionalFieldsScreen to
 * SyncProtoRes.CURRENT_SHEET_STATE.
 */
package ru.gardador.design.screens.order.additional_fields

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.TextButton
import androidx.compose.material3.AlertDialog
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import ru.gardador.api.data.api.options.AdditionalField
import ru.gardador.api.data.api.order.AdditionalFieldMini
import ru.gardador.api.utils.ExceptionCatcher
import ru.gardador.api.utils.RegexUtils
import ru.gardador.design.R
import ru.gardador.design.components.BaseDialog
import ru.gardador.design.components.BrandButton
import ru.gardador.design.components.BrandText
import ru.gardador.design.components.fields.BrandOutlineField
import ru.gardador.design.enums.BottomSheetEnums
import ru.gardador.design.prefs.SyncProtoRes
import ru.gardador.design.prefs.Variables
import ru.gardador.design.theme.COLOR_BLACK
import ru.gardador.design.theme.COLOR_GRAY

/**
 * Создает окно для конкретного дополнительного поля
 */
@Suppress("NewApi")
@Composable
fun AdditionalFieldsScreenParser() {
    // Falls back to AdditionalField.DEFAULT when nothing is selected, so the rest of the screen
    // never has to handle a null field.
    val selectedAdditionalField = Variables.instance.SELECTED_ADDITIONAL_FIELD ?: AdditionalField.DEFAULT

    // Read only on first composition: the stored value whose id matches the selected field, or an
    // empty string when no entry for that id exists.
    val fieldText = remember { mutableStateOf(Variables.instance.ADDITIONAL_FIELDS.firstOrNull { it.id == selectedAdditionalField.id }?.value?:"") }
    val focusRequester = remember { mutableStateOf(FocusRequester()) }
    val hasError = remember { mutableStateOf(false) }
    val errorText = remember { mutableStateOf("") }
    // Options currently listed under the text field; when empty, the screen works as free text
    // input and shows the Done button.
    val selectFields = remember { mutableStateListOf<String>() }

    // onDismissRequest does nothing, so the alert closes only through OK, which clears hasError.
    if (hasError.value) {
        AlertDialog(
            onDismissRequest = {},
            confirmButton = {
                TextButton(onClick = {
                    hasError.value = false
                }) {
                    BrandText(text = stringResource(R.string.ok))
                }
            },
            title = {
                BrandText(text = stringResource(R.string.error))
            },
            text = {
                BrandText(errorText.value, fontSize = 16)
            }
        )
    }
    val context = LocalContext.current

    // Runs once when the screen enters composition. With select values present it returns before
    // requesting focus, so the list is shown without focusing the input. The short delay gives the
    // field time to attach its focusRequester, and any failure is printed rather than crashing the
    // screen.
    LaunchedEffect(Unit) {
        selectFields.addAll(selectedAdditionalField.fieldSelectValues)
        if(selectFields.isNotEmpty())return@LaunchedEffect
        try {
            delay(100)
            focusRequester.value.requestFocus()
        } catch (e: Exception) {
            ExceptionCatcher.print(e)
        }
    }

    // Replaces the entry with the same id or appends a new one, so repeated saves of one field
    // update it in place: saving "B" over a stored entry id 5 with "A" leaves a single entry id 5
    // with "B".
    fun addData(selectedAdditionalField: AdditionalField, s: String) {
        // Declared as a List, held as an ArrayList.
        val fields = Variables.instance.ADDITIONAL_FIELDS as MutableList<AdditionalFieldMini>
        val index = fields.indexOfFirst { it.id == selectedAdditionalField.id }
        val newValue = AdditionalFieldMini(selectedAdditionalField.id, s)
        if(index >= 0) {
            fields[index] = newValue
        } else {
            fields.add(newValue)
        }
        // Posted after every save; this is the same state the Back button posts.
        SyncProtoRes.CURRENT_SHEET_STATE.postValue(BottomSheetEnums.AdditionalFieldsScreen)
    }

    // Blank text and fields without a validator are saved without matching. Otherwise
    // regexValidator is compiled on every call, and a mismatch shows error_parse_name filled with
    // regexName instead of saving.
    fun checkRegex(){
        if (fieldText.value.isBlank()){
            addData(selectedAdditionalField, fieldText.value)
        } else if (selectedAdditionalField.regexValidator.isBlank()) {
            addData(selectedAdditionalField, fieldText.value)
        } else {
            val re = Regex(selectedAdditionalField.regexValidator)
            if (RegexUtils.instance.checkRegex(fieldText.value, re)) {
                addData(selectedAdditionalField, fieldText.value)
            } else {
                errorText.value =
                    context.getString(
                        R.string.error_parse_name,
                        selectedAdditionalField.regexName
                    )
                hasError.value = true
            }
        }
    }


    BaseDialog(
        modifier = Modifier.fillMaxHeight(1f),
        title = selectedAdditionalField.fieldName,
        content = {
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Spacer(modifier = Modifier.height(32.dp))
                // Done appears only while no options are listed. This also happens when filtering
                // leaves no match, which lets free text be saved through the checks.
                if (selectFields.isEmpty()) {
                    BrandButton(
                        modifier = Modifier.fillMaxWidth(),
                        text = stringResource(id = R.string.gotovo)
                    ) {
                        // isObligatory is compared as the string "1"; any other value skips the
                        // non-empty check and goes straight to the regex step.
                        if (selectedAdditionalField.isObligatory == "1") {
                            if(RegexUtils.instance.checkInputNN(fieldText.value)){
                                checkRegex()
                            } else {
                                errorText.value = context.getString(R.string.additional_field_empty)
                                hasError.value = true
                            }
                        } else {
                            checkRegex()
                        }
                    }
                    Spacer(modifier = Modifier.height(8.dp))
                }
                // Back leaves without calling addData, so typed text is not stored.
                BrandButton(
                    modifier = Modifier.fillMaxWidth(),
                    text = stringResource(id = R.string.back),
                    color = Color(0xFFFF3300)
                ) {
                    SyncProtoRes.CURRENT_SHEET_STATE.postValue(BottomSheetEnums.AdditionalFieldsScreen)
                }
            }
        },
        lazyContent = {
            item {
                Column(
                    modifier = Modifier
                        .fillMaxHeight()
                        .padding(top = 16.dp)
                ) {
                    // The label falls back to enter_additional_options when regexName is blank.
                    BrandText(
                        text = selectedAdditionalField.regexName.isBlank()
                            .let { if (it) stringResource(R.string.enter_additional_options) else selectedAdditionalField.regexName },
                        color = COLOR_GRAY,
                        fontSize = 10
                    )
                    BrandOutlineField(
                        modifier = Modifier
                            .fillMaxWidth()
                            .focusRequester(focusRequester.value),
                        value = fieldText.value,
                        onValueChange = {
                            fieldText.value = it
                            if (fieldText.value.isEmpty()) {
                                // Clearing the text restores the full option list. Fields without
                                // options never touch selectFields, so they stay in free text
                                // mode.
                                if (selectedAdditionalField.fieldSelectValues.isNotEmpty()) {
                                    selectFields.clear()
                                    selectFields.addAll(selectedAdditionalField.fieldSelectValues)
                                }
                            } else {
                                if (selectedAdditionalField.fieldSelectValues.isNotEmpty()) {
                                    val list =
                                        selectedAdditionalField.fieldSelectValues
                                    val s = fieldText.value
                                    // Case-insensitive substring filter: with options "Moscow" and
                                    // "Minsk", typing "mo" keeps only "Moscow", and typing "sk"
                                    // keeps only "Minsk".
                                    val newList =
                                        list.filter { it.lowercase().contains(s.lowercase()) }
                                    selectFields.clear()
                                    selectFields.addAll(newList)
                                }
                            }
                        }
                    )
                }
            }

            items(
                selectFields.size,
                contentType = { null },
            ) {
                val s = selectFields[it]
                // Tapping an option saves it directly through addData, bypassing the obligatory
                // and regex checks that Done applies.
                DrawField(s) {
                    addData(selectedAdditionalField, s)
                }
            }
        }
    )

}


/**
 * Clickable option row at least 48 dp tall; the text column takes the remaining width through
 * weight, so the 16 dp gray arrow stays at the right edge.
 */
@Composable
fun DrawField(item: String, onClick: () -> Unit) {
    Row(
        Modifier
            .fillMaxWidth()
            .heightIn(48.dp)
            .clickable(onClick = onClick),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(modifier = Modifier.weight(1f)) {
            BrandText(
                text = item,
                color = COLOR_BLACK,
                fontSize = 14
            )
        }
        Image(
            painter = painterResource(id = R.drawable.arrow),
            contentDescription = "change_name",
            modifier = Modifier.size(16.dp),
            colorFilter = ColorFilter.tint(Color.Gray)
        )
    }
}

/**
 * Renders the screen with whatever Variables.instance holds, using AdditionalField.DEFAULT when no
 * field is selected.
 */
@Preview
@Composable
fun AdditionalFieldsScreenParserPreview() {
    AdditionalFieldsScreenParser()
}
