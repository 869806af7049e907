/*
 * A locally stored teacher account with credentials, subject, school stage and optional
 * membership.
 */
package com.quadenix.teacher.data

import kotlinx.serialization.Serializable

/**
 * Properties with defaults may be missing from serialized input and are then filled with those
 * defaults.
 */
@Serializable
data class TeacherLocalAccount(
    val id: String,
    val name: String,
    val email: String = "",
    val phone: String = "",
    val password: String,
    val subject: String = "english",
    val schoolStage: String = "junior",
    val teacherMembership: TeacherMembership? = null
)
