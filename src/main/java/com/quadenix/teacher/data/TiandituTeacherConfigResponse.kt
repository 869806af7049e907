/*
 * Reply to the Tianditu fetch, save and verify calls, with current config.
 */
package com.quadenix.teacher.data

import kotlinx.serialization.Serializable

@Serializable
data class TiandituTeacherConfigResponse(
    val status: String? = null,
    val message: String? = null,
    val config: TiandituTeacherConfig? = null,
)
