/*
 * Picks the in-progress text while state.isSyncingPaymentOrder is true and the refresh-order text
 * otherwise, re-read on every recomposition.
 */
package com.quadenix.teacher

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.quadenix.teacher.ui.AppUiState

@Composable
internal fun RowScope.PaymentRefreshLabel(state: AppUiState) {
    run {
        Text(if (state.isSyncingPaymentOrder) "确认中" else "刷新订单")
    }
}
