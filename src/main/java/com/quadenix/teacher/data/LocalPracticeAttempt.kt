package com.quadenix.teacher.data

import kotlinx.serialization.Serializable

// 本地训练记录：保存训练提交信息和对应的批改结果
@Serializable
data class LocalPracticeAttempt(
    val id: String,
    val studentId: String,
    val subject: String,
    val schoolStage: String = "junior",
    val promptId: String = "",
    val category: String = "其他",
    val promptTitle: String,
    val promptText: String = "",
    val createdAt: String,
    val updatedAt: String = "",
    val imageCount: Int = 0,
    val status: String = "submitted",
    val errorMessage: String? = null,
    val response: ImageReviewResponse? = null
)
