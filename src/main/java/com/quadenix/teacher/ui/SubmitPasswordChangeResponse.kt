/*
 * Builds a password change request from the caller's account details and the form fields held in
 * an AppUiState snapshot, then returns the repository's status response.
 */
package com.quadenix.teacher.ui

import com.quadenix.teacher.data.AuthPasswordChangeRequest
import com.quadenix.teacher.data.AuthStatusResponse

internal suspend fun submitPasswordChangeResponse(
    model: MainViewModel,
    role: String,
    accountId: String,
    phone: String,
    snapshot: AppUiState,
    baseUrl: String,
): AuthStatusResponse {
    // Only the phone is trimmed, while the passwords and SMS code are sent exactly as the snapshot
    // holds them. Any exception from this call passes to the caller.
    return model.repository.changePassword(
        baseUrl,
        AuthPasswordChangeRequest(
            role = role,
            accountId = accountId,
            phone = phone.trim(),
            currentPassword = snapshot.passwordChangeCurrentPassword,
            newPassword = snapshot.passwordChangeNewPassword,
            smsCode = snapshot.passwordChangeSmsCode,
        ),
    )
}
