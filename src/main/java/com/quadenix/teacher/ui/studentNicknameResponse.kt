package com.quadenix.teacher.ui

import com.quadenix.teacher.data.AuthProfileUpdateRequest
import com.quadenix.teacher.data.AuthStatusResponse

/**
 * Renames a student account: nickname is sent as name, and baseUrl is the API base.
 */
suspend fun MainViewModel.studentNicknameResponse(
    accountId: String,
    nickname: String,
    baseUrl: String,
): AuthStatusResponse = repository.updateAuthProfile(
    baseUrl = baseUrl,
    request = AuthProfileUpdateRequest(
        role = "student",
        accountId = accountId,
        name = nickname,
    ),
)
