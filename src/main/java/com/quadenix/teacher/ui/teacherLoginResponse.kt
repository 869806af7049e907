package com.quadenix.teacher.ui

import com.quadenix.teacher.data.AuthLoginRequest
import com.quadenix.teacher.data.AuthResponse

/**
 * Teacher login: account comes from identifier, password from snapshot.teacherLoginPassword, and
 * teacherSymbol serves as base URL.
 */
suspend fun MainViewModel.teacherLoginResponse(
    identifier: String,
    snapshot: AppUiState,
    teacherSymbol: String,
): AuthResponse = repository.loginAccount(
    baseUrl = teacherSymbol,
    request = AuthLoginRequest(
        role = "teacher",
        identifier = identifier,
        password = snapshot.teacherLoginPassword,
    ),
)
