/*
 * Holds a runtime status reply; each field may be absent and then decodes as null.
 */
package com.quadenix.teacher.data

import kotlinx.serialization.Serializable

@Serializable
data class RuntimeResponse(
    val status: String? = null,
    val project: String? = null,
    val llm: LlmRuntime? = null,
    val note: String? = null,
)
