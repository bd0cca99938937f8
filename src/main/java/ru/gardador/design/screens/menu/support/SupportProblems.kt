package ru.gardador.design.screens.menu.support

import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import ru.gardador.api.data.api.support.FaqData
import ru.gardador.api.prefs.ApiVariables
import ru.gardador.design.R
import ru.gardador.design.components.BaseDialog
import ru.gardador.design.enums.BottomSheetEnums
import ru.gardador.design.prefs.SyncProtoRes
import ru.gardador.design.prefs.Variables

/**
 * Sheet SupportProblems, opened from the details of a past order: the problems the server lists
 * (ApiVariables.problemsList). The chosen one is kept in Variables.selectedSupportProblem and the
 * message is written in SupportWriteMessage.
 */
@Composable
fun SupportProblems() {
    BaseDialog(
        modifier = Modifier.fillMaxHeight(1F),
        title = stringResource(R.string.help),
        startPadding = 0.dp,
        endPadding = 0.dp,
    ) {
        items(ApiVariables.problemsList) { problem ->
            // A problem row looks and behaves like a question row.
            QuestionItem(FaqData(problem.id, problem.subject, problem.text)) {
                Variables.instance.selectedSupportProblem = problem
                SyncProtoRes.CURRENT_SHEET_STATE.postValue(BottomSheetEnums.SupportWriteMessage)
            }
        }
    }
}
