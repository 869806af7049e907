package com.quadenix.teacher.ui

import com.quadenix.teacher.data.AuthLoginRequest
import com.quadenix.teacher.data.AuthResponse

/**
 * Teacher login: account comes from identifier, password from snapshot.teacherLoginPassword, and
 * baseUrl is the API base.
 */
suspend fun MainViewModel.teacherLoginResponse(
    identifier: String,
    snapshot: AppUiState,
    baseUrl: String,
): AuthResponse = repository.loginAccount(
    baseUrl = baseUrl,
    request = AuthLoginRequest(
        role = "teacher",
        identifier = identifier,
        password = snapshot.teacherLoginPassword,
    ),
)
