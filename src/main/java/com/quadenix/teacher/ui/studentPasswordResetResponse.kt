/*
 * Sends a student-role password reset built from the given phone number plus the new password and
 * SMS code taken from the state snapshot, and returns the repository's status response unchanged.
 */
package com.quadenix.teacher.ui

import com.quadenix.teacher.data.AuthPasswordResetRequest
import com.quadenix.teacher.data.AuthStatusResponse

internal suspend fun MainViewModel.studentPasswordResetResponse(
    phoneNumber: String,
    authSnapshot: AppUiState,
    baseUrl: String,
): AuthStatusResponse {
    return repository.resetPassword(
        baseUrl = baseUrl,
        request = AuthPasswordResetRequest(
            role = "student",
            phone = phoneNumber,
            newPassword = authSnapshot.studentLoginPassword,
            smsCode = authSnapshot.authSmsCode,
        ),
    )
}
