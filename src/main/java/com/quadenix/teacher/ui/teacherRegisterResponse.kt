/*
 * Registers a teacher through the repository, combining the given name and phone with password,
 * SMS code, invite code, subject and stage from the snapshot.
 */
package com.quadenix.teacher.ui

import com.quadenix.teacher.data.AuthRegisterRequest
import com.quadenix.teacher.data.AuthResponse

/**
 * Sends no studentId, and subject goes as the lowercased teacherSubject constant name.
 */
suspend fun MainViewModel.teacherRegisterResponse(
    name: String,
    phone: String,
    snapshot: AppUiState,
    baseUrl: String,
): AuthResponse = repository.registerAccount(
    baseUrl = baseUrl,
    request = AuthRegisterRequest(
        role = "teacher",
        name = name,
        phone = phone,
        password = snapshot.teacherLoginPassword,
        smsCode = snapshot.authSmsCode,
        inviteCode = snapshot.teacherInviteCode,
        subject = snapshot.teacherSubject.name.lowercase(),
        schoolStage = snapshot.schoolStage.apiValue,
    ),
)
