/*
 * Composable label holder that reads state.isRedeemingMembershipCode on every invocation, showing
 * the in-progress text while it is true and the redeem text otherwise.
 */
package com.quadenix.teacher

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.quadenix.teacher.ui.AppUiState

internal class RedeemButtonLabel(private val state: AppUiState) {
    @Composable
    operator fun invoke(scope: RowScope) {
        Text(if (state.isRedeemingMembershipCode) "兑换中" else "兑换")
    }
}
