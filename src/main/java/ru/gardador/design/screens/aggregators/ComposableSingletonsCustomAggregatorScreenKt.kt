/*
 * Holds reusable composable pieces for two confirmation dialogs: one for cancelling an order and
 * one for cancelling an aggregator search. The label lambdas draw black yes or no text and are
 * passed as content to the TextButton lambdas. Those buttons act only on shared state in
 * SyncProtoRes. The order-cancel confirm runs in a set order: it sets the flags, hides the dialog,
 * calls cancelActiveOrder, then calls processBackStack.
 */
package ru.gardador.design.screens.aggregators

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import ru.gardador.design.R
import ru.gardador.design.components.BrandText
import ru.gardador.design.prefs.SyncProtoRes

/**
 * As an object, each lambda is built once and shared by every caller.
 */
object CustomAggregatorScreenLambdas {
  internal val lambda_1: @Composable RowScope.() -> Unit = {
    BrandText(text = stringResource(R.string.yes_mes), color = Color.Black)
  }

  // Confirms cancelling the order: marks it canceled, closes the dialog and leaves the screen
  internal val lambda_2: @Composable () -> Unit = {
    TextButton(onClick = {
      SyncProtoRes.ORDER_IS_CANCELED = true
      SyncProtoRes.HAS_AGGREGATORS_CALLS = false
      SyncProtoRes.CAN_SHOW_DIALOG_CANCEL_AGGREGATORS.postValue(false)
      SyncProtoRes.cancelActiveOrder()
      SyncProtoRes.processBackStack()
    }, content = lambda_1)
  }

  /**
   * This is the no label for the button in lambda_4.
   */
  internal val lambda_3: @Composable RowScope.() -> Unit = {
    BrandText(text = stringResource(R.string.no_mes), color = Color.Black)
  }

  // Only closes the cancel dialog
  internal val lambda_4: @Composable () -> Unit = {
    TextButton(onClick = {
      SyncProtoRes.CAN_SHOW_DIALOG_CANCEL_AGGREGATORS.postValue(false)
    }, content = lambda_3)
  }

  /**
   * Title for the order-cancel dialog, at font size 22.
   */
  internal val lambda_5: @Composable () -> Unit = {
    BrandText(text = stringResource(R.string.cancel), fontSize = 22)
  }

  internal val lambda_6: @Composable RowScope.() -> Unit = {
    BrandText(text = stringResource(R.string.yes_mes), color = Color.Black)
  }

  /**
   * This is the no label for the button in lambda_8.
   */
  internal val lambda_7: @Composable RowScope.() -> Unit = {
    BrandText(text = stringResource(R.string.no_mes), color = Color.Black)
  }

  // Clears the aggregator name, which hides the cancel-search dialog
  internal val lambda_8: @Composable () -> Unit = {
    TextButton(onClick = {
      SyncProtoRes.SHOW_CANCEL_SEARCH_AGGREGATOR_NAME.postValue("")
    }, content = lambda_7)
  }

  /**
   * Title for the search-cancel dialog, at font size 22.
   */
  internal val lambda_9: @Composable () -> Unit = {
    BrandText(text = stringResource(R.string.aggregator_cancel_title), fontSize = 22)
  }
}
