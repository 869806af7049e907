package com.quadenix.teacher.data

import kotlinx.serialization.Serializable

@Serializable
data class RosterOcrConfig(
    val provider: String = "",
    val model: String = "",
    val profile: String = ""
)
