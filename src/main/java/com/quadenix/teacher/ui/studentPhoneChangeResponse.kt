package com.quadenix.teacher.ui

import com.quadenix.teacher.data.AuthPhoneChangeRequest
import com.quadenix.teacher.data.AuthStatusResponse

/**
 * Moves the student account accountId to phone, sending password with the request; baseUrl
 * is the base URL.
 */
suspend fun MainViewModel.studentPhoneChangeResponse(
    accountId: String,
    phone: String,
    password: String,
    baseUrl: String,
): AuthStatusResponse = repository.changeAuthPhone(
    baseUrl = baseUrl,
    request = AuthPhoneChangeRequest(
        role = "student",
        accountId = accountId,
        newPhone = phone,
        currentPassword = password,
    ),
)
