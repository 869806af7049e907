/*
 * Gathers the app's local state into one serializable data class, covering local teacher and
 * student accounts, the current session, display preferences, and per-teacher workspace, practice
 * and prompt caches.
 */
package com.quadenix.teacher.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so constructing with no arguments, or decoding input that lacks a
 * field, gives empty lists and maps, no session, and "Standard" preferences.
 */
@Serializable
internal data class LocalAuthState(
    val teacherAccounts: List<TeacherLocalAccount> = emptyList(),
    val studentAccounts: List<StudentLocalAccount> = emptyList(),
    val session: LocalAuthSession? = null,
    val rosterOcrConfig: RosterOcrConfig = RosterOcrConfig(),
    val apiBase: String = "",
    val fontSizePreference: String = "Standard",
    val layoutDensityPreference: String = "Standard",
    val fontScale: Float? = null,
    val layoutDensityScale: Float? = null,
    val deviceId: String = "",
    val lastTeacherClassroomIds: Map<String, String> = emptyMap(),
    val teacherWorkspaceCaches: Map<String, TeacherWorkspaceCache> = emptyMap(),
    val practiceAttempts: List<LocalPracticeAttempt> = emptyList(),
    val practicePromptCache: Map<String, PracticePromptCacheEntry> = emptyMap(),
)
