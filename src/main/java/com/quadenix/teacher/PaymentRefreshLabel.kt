package com.quadenix.teacher

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.quadenix.teacher.ui.AppUiState

private class PaymentRefreshLabel(private val state: AppUiState) : @Composable (RowScope.() -> Unit) {
    @Composable
    override fun invoke(scope: RowScope) {
        // Label follows state.isSyncingPaymentOrder and switches text each time that flag changes.
        Text(if (state.isSyncingPaymentOrder) "确认中" else "刷新订单")
    }
}
