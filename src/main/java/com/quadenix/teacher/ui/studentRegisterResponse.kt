package com.quadenix.teacher.ui

import com.quadenix.teacher.data.AuthRegisterRequest
import com.quadenix.teacher.data.AuthResponse

/**
 * Registers a student, sending studentLoginPhone as phone and a non-blank studentLookupId as
 * studentId; stage is schoolStage.apiValue and baseUrl is the API base.
 */
suspend fun MainViewModel.studentRegisterResponse(
    snapshot: AppUiState,
    baseUrl: String,
): AuthResponse = repository.registerAccount(
    baseUrl = baseUrl,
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
