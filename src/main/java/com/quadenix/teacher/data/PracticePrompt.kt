package com.quadenix.teacher.data

import kotlinx.serialization.Serializable

// 练习题数据模型

@Serializable
data class PracticePrompt(
    val id: String,
    val subject: String = "english",
    val schoolStage: String = "junior",
    val title: String,
    val source: String? = null,
    val promptText: String = "",
    val description: String? = null,
    val gradeLevel: String? = null,
    val category: String? = null,
    val writingTaskType: String? = null,
    val fullScore: Int? = null,
    val requirements: List<String> = emptyList(),
    val referenceAnswer: String? = null,
    val analysis: String? = null,
    val wordCountHint: String? = null,
    val images: List<PracticePromptImage> = emptyList(),
    val tags: List<String> = emptyList(),
    val difficulty: String? = null,
    val createdAt: String? = null,
    val updatedAt: String? = null
)
