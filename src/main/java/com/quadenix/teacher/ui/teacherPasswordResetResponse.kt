/*
 * Asks the repository to reset a teacher password for phone, taking the new password and SMS code
 * from the UI snapshot.
 */
package com.quadenix.teacher.ui

import com.quadenix.teacher.data.AuthPasswordResetRequest
import com.quadenix.teacher.data.AuthStatusResponse

/**
 * newPassword comes from teacherLoginPassword, the same field teacher login reads.
 */
suspend fun MainViewModel.teacherPasswordResetResponse(
    phone: String,
    snapshot: AppUiState,
    baseUrl: String,
): AuthStatusResponse = repository.resetPassword(
    baseUrl = baseUrl,
    request = AuthPasswordResetRequest(
        role = "teacher",
        phone = phone,
        newPassword = snapshot.teacherLoginPassword,
        smsCode = snapshot.authSmsCode,
    ),
)
