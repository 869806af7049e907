package com.quadenix.teacher.ui

import com.quadenix.teacher.data.AuthLoginRequest
import com.quadenix.teacher.data.AuthResponse

/**
 * Student login: account comes from identifier, password from snapshot.studentLoginPassword, and
 * studentSymbol serves as base URL.
 */
suspend fun MainViewModel.studentLoginResponse(
    identifier: String,
    snapshot: AppUiState,
    studentSymbol: String,
): AuthResponse = repository.loginAccount(
    baseUrl = studentSymbol,
    request = AuthLoginRequest(
        role = "student",
        identifier = identifier,
        password = snapshot.studentLoginPassword,
    ),
)
