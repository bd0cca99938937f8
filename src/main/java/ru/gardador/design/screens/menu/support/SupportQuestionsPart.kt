package ru.gardador.design.screens.menu.support

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ru.gardador.design.components.BaseDialog
import ru.gardador.design.components.BrandText
import ru.gardador.design.prefs.AppVars
import ru.gardador.design.theme.COLOR_BLACK

/**
 * Sheet SupportQuestionsPart: the answer to the question chosen in SupportQuestions
 * (AppVars.SELECTED_QUESTION).
 */
@Composable
fun SupportQuestionsPart() {
    val question = AppVars.instance.SELECTED_QUESTION
    BaseDialog(title = question?.question ?: "") {
        item {
            BrandText(
                text = question?.answer ?: "",
                modifier = Modifier.padding(bottom = 16.dp),
                color = COLOR_BLACK,
                fontSize = 16
            )
        }
    }
}
