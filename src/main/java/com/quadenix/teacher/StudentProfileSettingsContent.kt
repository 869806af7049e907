/*
 * Lays out a student's membership settings: the membership card, a redeem-code field with its
 * submit button, an optional status hint, and a toggle that opens the payment products card. Every
 * value shown is read from the passed AppUiState, and every user action is forwarded through the
 * callbacks, so the caller owns each state change. showPaymentCenter is the one piece of
 * visibility state that is both read and written here.
 */
package com.quadenix.teacher

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun StudentProfileSettingsContent(
    state: com.quadenix.teacher.ui.AppUiState,
    onLoadPaymentProducts: () -> Unit,
    onSelectPaymentProduct: (String) -> Unit,
    onCreatePaymentOrder: (String) -> Unit,
    onSyncPaymentOrder: () -> Unit,
    onRedeemCodeChange: (String) -> Unit,
    onRedeemCodeSubmit: () -> Unit,
    showPaymentCenter: MutableState<Boolean>,
) {
    // Used by both buttons' RoundedCornerShape, so the redeem and payment buttons keep matching
    // corners.
    val cornerRadius = 14
    Column(
        modifier = Modifier.padding(horizontal = layoutDp(18), vertical = layoutDp(14)),
        verticalArrangement = Arrangement.spacedBy(layoutDp(10)),
    ) {
        StudentMembershipSettingsCard(state = state)
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The field is controlled: it shows only state.studentRedeemCode, so typed text
            // appears only after the caller writes the value from onRedeemCodeChange back into
            // state.
            OutlinedTextField(
                value = state.studentRedeemCode,
                onValueChange = onRedeemCodeChange,
                modifier = Modifier.weight(1f),
                enabled = !state.isRedeemingMembershipCode,
                label = { Text("升级码") },
                singleLine = true,
            )
            // Enabled only when the code is non-blank and no redemption is running, so a code of
            // only spaces cannot be submitted.
            Button(
                onClick = onRedeemCodeSubmit,
                enabled = state.studentRedeemCode.isNotBlank() && !state.isRedeemingMembershipCode,
                shape = RoundedCornerShape(cornerRadius.dp),
                colors = ButtonDefaults.buttonColors(containerColor = BrandPrimary),
            ) {
                // RedeemButtonLabel(state) returns a value that is then invoked with the Button
                // content's RowScope receiver.
                RedeemButtonLabel(state)(this)
            }
        }
        // A blank or whitespace-only message shows no hint.
        if (state.studentMembershipMessage.isNotBlank()) {
            HintSurface(state.studentMembershipMessage)
        }
        // Flips first, then loads only when the result is open and no products are loaded yet;
        // closing never loads.
        OutlinedButton(
            onClick = PaymentCenterToggle(state, onLoadPaymentProducts, showPaymentCenter),
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(cornerRadius.dp),
        ) {
            Text(if (showPaymentCenter.value) "收起购买会员" else "购买会员")
        }
        // The products card leaves composition when the center is closed, so anything it remembers
        // is dropped on each close.
        if (showPaymentCenter.value) {
            StudentPaymentProductsCard(
                state = state,
                onLoadPaymentProducts = onLoadPaymentProducts,
                onSelectPaymentProduct = onSelectPaymentProduct,
                onCreatePaymentOrder = onCreatePaymentOrder,
                onSyncPaymentOrder = onSyncPaymentOrder,
            )
        }
    }
}
