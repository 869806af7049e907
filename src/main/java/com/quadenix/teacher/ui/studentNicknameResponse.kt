package com.quadenix.teacher.ui

import com.quadenix.teacher.data.AuthProfileUpdateRequest
import com.quadenix.teacher.data.AuthStatusResponse

/**
 * Renames a student account: nickname is sent as name, and studentSymbol is the base URL.
 */
suspend fun MainViewModel.studentNicknameResponse(
    accountId: String,
    nickname: String,
    studentSymbol: String,
): AuthStatusResponse = repository.updateAuthProfile(
    baseUrl = studentSymbol,
    request = AuthProfileUpdateRequest(
        role = "student",
        accountId = accountId,
        name = nickname,
    ),
)
