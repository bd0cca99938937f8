/*
 * Shows a full-height menu dialog that lists support questions, one tappable row each.
 * SupportQuestions takes its list from ApiVariables.questions at runtime, or five placeholder
 * entries when rendered by a preview. It adds a title header and then one QuestionItem per entry
 * as lazy list items inside BaseDialog. Tapping a row runs the default onClick, which first stores
 * the chosen FaqData in AppVars.instance.SELECTED_QUESTION and then posts SupportQuestionsPart to
 * SyncProtoRes.CURRENT_SHEET_STATE. Because the selection is written before the sheet change is
 * posted, the next sheet can read it.
 */
package ru.gardador.design.screens.menu.support

import android.content.res.Configuration
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import ru.gardador.api.data.api.support.FaqData
import ru.gardador.api.prefs.ApiVariables
import ru.gardador.design.R
import ru.gardador.design.components.BaseDialog
import ru.gardador.design.components.BrandText
import ru.gardador.design.enums.BottomSheetEnums
import ru.gardador.design.prefs.AppVars
import ru.gardador.design.prefs.Constants
import ru.gardador.design.prefs.SyncProtoRes
import ru.gardador.design.theme.COLOR_BLACK
import ru.gardador.design.theme.COLOR_LIGHT_GRAY

@Composable
fun SupportQuestions() {
    // LocalInspectionMode is true only while Compose tooling renders the UI, such as in
    // ScreenPreview.
    val isPreview = LocalInspectionMode.current

    val previewQuestions = mutableListOf<FaqData>()
    // Builds five identical placeholder entries so the preview shows a filled list.
    for (i in 1..5) {
        previewQuestions.add(FaqData(1, "Test", "some"))
    }

    val questions = if (isPreview) previewQuestions else ApiVariables.questions

    BaseDialog(
        modifier = Modifier.fillMaxHeight(1F),
        title = "",
        topPadding = 0.dp,
        startPadding = 0.dp,
        endPadding = 0.dp,
        isMenu = true,
    ) {
        // The title is the first lazy item, so it scrolls away with the questions.
        item {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                BrandText(
                    text = stringResource(R.string.questions_title),
                    fontSize = 20,
                    modifier = Modifier.padding(Constants.DEFAULT_DIALOG_START_PADDING)
                )
            }
        }

        // Adds one row per FaqData, in list order; an empty list leaves only the title.
        items(questions) {
            QuestionItem(it)
        }
    }
}

/**
 * The default onClick captures this row's data, so callers that pass their own lambda skip both
 * the selection store and the sheet change.
 */
@Composable
fun QuestionItem(
    data: FaqData,
    onClick: () -> Unit = {
        AppVars.instance.SELECTED_QUESTION = data
        SyncProtoRes.CURRENT_SHEET_STATE
            .postValue(BottomSheetEnums.SupportQuestionsPart)
    },
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(48.dp)
                .clickable(onClick = onClick),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        horizontal = Constants.DEFAULT_DIALOG_START_PADDING,
                        vertical = 8.dp
                    ),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                BrandText(
                    text = data.question,
                    modifier = Modifier.weight(1F),
                    color = COLOR_BLACK,
                    fontSize = 16
                )

                Image(
                    painter = painterResource(R.drawable.arrow),
                    contentDescription = "show",
                    modifier = Modifier
                        .size(28.dp)
                        .padding(6.dp)
                )
            }
        }
        Divider(color = COLOR_LIGHT_GRAY)
    }

}

@Preview(uiMode = Configuration.UI_MODE_NIGHT_NO, locale = "ru")
@Composable
fun ScreenPreview() {
    SupportQuestions()
}
