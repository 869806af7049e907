package com.quadenix.teacher.ui

import com.quadenix.teacher.data.AuthPhoneChangeRequest
import com.quadenix.teacher.data.AuthStatusResponse

/**
 * Moves the student account accountId to phone, sending password with the request; studentSymbol
 * is the base URL.
 */
suspend fun MainViewModel.studentPhoneChangeResponse(
    accountId: String,
    phone: String,
    password: String,
    studentSymbol: String,
): AuthStatusResponse = repository.changeAuthPhone(
    baseUrl = studentSymbol,
    request = AuthPhoneChangeRequest(
        role = "student",
        accountId = accountId,
        newPhone = phone,
        currentPassword = password,
    ),
)
