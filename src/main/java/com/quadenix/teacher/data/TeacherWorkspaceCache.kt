/*
 * Serializable snapshot of a teacher workspace; every property defaults to empty, null or 0, so
 * decoding input that omits fields still succeeds.
 */
package com.quadenix.teacher.data

import kotlinx.serialization.Serializable

@Serializable
data class TeacherWorkspaceCache(
    val cachedAtMillis: Long = 0L,
    val classroomList: List<ClassroomRecord> = emptyList(),
    val selectedClassroom: ClassroomRecord? = null,
    val students: List<StudentProfile> = emptyList(),
    val batchList: List<BatchRecord> = emptyList(),
    val batchDetails: Map<String, TeacherBatchDetailCache> = emptyMap()
)
