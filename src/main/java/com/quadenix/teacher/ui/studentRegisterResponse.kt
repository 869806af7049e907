package com.quadenix.teacher.ui

import com.quadenix.teacher.data.AuthRegisterRequest
import com.quadenix.teacher.data.AuthResponse

/**
 * Registers a student, sending studentLoginPhone as both phone and studentPhone; stage is
 * schoolStage.apiValue and studentSymbol is the base URL.
 */
suspend fun MainViewModel.studentRegisterResponse(
    snapshot: AppUiState,
    studentSymbol: String,
): AuthResponse = repository.registerAccount(
    baseUrl = studentSymbol,
    request = AuthRegisterRequest(
        role = "student",
        name = snapshot.studentLoginName,
        phone = snapshot.studentLoginPhone,
        password = snapshot.studentLoginPassword,
        smsCode = snapshot.authSmsCode,
        schoolStage = snapshot.schoolStage.apiValue,
        studentId = snapshot.studentLookupId.trim().ifEmpty { null },
    ),
)
