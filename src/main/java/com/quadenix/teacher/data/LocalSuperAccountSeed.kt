/*
 * Carries five strings describing one local account; internal limits use to this module.
 */
package com.quadenix.teacher.data

internal data class LocalSuperAccountSeed(
    val phone: String,
    val schoolStage: String,
    val subject: String,
    val teacherName: String,
    val studentName: String,
)
