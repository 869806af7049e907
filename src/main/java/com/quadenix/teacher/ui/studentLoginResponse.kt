package com.quadenix.teacher.ui

import com.quadenix.teacher.data.AuthLoginRequest
import com.quadenix.teacher.data.AuthResponse

/**
 * Student login: account comes from identifier, password from snapshot.studentLoginPassword, and
 * baseUrl is the API base.
 */
suspend fun MainViewModel.studentLoginResponse(
    identifier: String,
    snapshot: AppUiState,
    baseUrl: String,
): AuthResponse = repository.loginAccount(
    baseUrl = baseUrl,
    request = AuthLoginRequest(
        role = "student",
        identifier = identifier,
        password = snapshot.studentLoginPassword,
    ),
)
