package ru.gardador.design.activities

import androidx.compose.material.BottomSheetValue
import androidx.compose.material.ExperimentalMaterialApi

import ru.gardador.design.utils.AppMetrics

// Reports the order info sheet being expanded; every state change is allowed
@OptIn(ExperimentalMaterialApi::class)
internal object ExpandedOrderInfoTracker : (BottomSheetValue) -> Boolean {

    /**
     * Only expansion is reported. Collapsing or any other state records nothing and is still
     * accepted.
     */
    override operator fun invoke(it: BottomSheetValue): Boolean {
        if (it == BottomSheetValue.Expanded) {
            AppMetrics.ConfigOrderInfo.onOpenOrderInfo()
        }
        return true
    }
}
