/*
 * Loads one student's essay history into the view-model state in two writes: first a loading flag
 * and progress messages, then either the filtered submission list or an error message. The
 * directory message changes only when a profile is given; otherwise the existing text is kept.
 * Earlier selections survive only if their submission is still in the new list.
 */
package com.quadenix.teacher.ui

import com.quadenix.teacher.data.StudentProfile

internal suspend fun MainViewModel.loadStudentHistoryFor(profile: StudentProfile?, studentId: String) {
    // Falls back to the bare id when there is no profile, e.g. "Ann (s1)" versus "s1".
    val label = profile?.let { "${it.name} (${it.id})" } ?: studentId
    state = state.copy(
        isLoadingStudentHistory = true,
        studentHistoryMessage = "正在加载 $label 的作文历史 ...",
        studentDirectoryMessage = if (profile == null) {
            state.studentDirectoryMessage
        } else {
            "已选择 $label，正在加载其作文历史 ..."
        }
    )

    try {
        val classId = profile?.classId
        // Profile fields narrow the query; with no profile, only studentId is non-null.
        val response = repository.listSubmissions(
            baseUrl = state.apiBase,
            classId = classId,
            studentId = profile?.id ?: studentId,
            studentCode = profile?.studentCode,
            studentName = profile?.name,
            language = state.practiceSubject.reviewLanguage()
        )
        // Rechecks ownership locally and keeps items whose language is blank or missing, or
        // matches the subject's review language ignoring case.
        val filtered = response.items
            .filter { submissionBelongsToStudent(it, studentId, profile) }
            .filter { item ->
                val language = item.language
                language.isNullOrBlank() || language.equals(state.practiceSubject.reviewLanguage(), ignoreCase = true)
            }
        state = state.copy(
            isLoadingStudentHistory = false,
            studentHistorySubmissions = filtered,
            selectedStudentHistoryId = filtered.firstOrNull { it.id == state.selectedStudentHistoryId }?.id,
            selectedStudentEssayDetail = filtered.firstOrNull { it.id == state.selectedStudentEssayDetail?.submission?.id }
                ?.let { state.selectedStudentEssayDetail },
            studentHistoryMessage = if (filtered.isEmpty()) {
                "$label 还没有作文记录。"
            } else {
                "$label 已加载 ${filtered.size} 篇作文记录。"
            },
            studentDirectoryMessage = if (profile == null) {
                state.studentDirectoryMessage
            } else if (filtered.isEmpty()) {
                "已选择 $label，目前还没有作文记录。"
            } else {
                "已选择 $label，可在下方查看 ${filtered.size} 篇作文记录。"
            }
        )
    } catch (error: Exception) {
        state = state.copy(
            isLoadingStudentHistory = false,
            studentHistoryMessage = "\u52a0\u8f7d $label \u7684\u5386\u53f2\u5931\u8d25\uFF1A${friendlyApiError(error)}",
            studentDirectoryMessage = if (profile == null) {
                state.studentDirectoryMessage
            } else {
                "已选择 $label，但读取作文历史失败。"
            }
        )
    }
}
