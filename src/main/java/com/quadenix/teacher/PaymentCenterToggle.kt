package com.quadenix.teacher

import androidx.compose.runtime.MutableState
import com.quadenix.teacher.ui.AppUiState

internal class PaymentCenterToggle(
    private val state: AppUiState,
    private val onLoadPaymentProducts: () -> Unit,
    private val showPaymentCenter: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Each call flips visibility; closing, or reopening with products present, never calls
        // onLoadPaymentProducts.
        val shouldShow = !showPaymentCenter.value
        showPaymentCenter.value = shouldShow
        // Load products when the payment center opens and none are loaded yet
        if (shouldShow && state.studentPaymentProducts.isEmpty()) {
            onLoadPaymentProducts()
        }
    }
}
