/*
 * Account list reply; each field has a default, so missing keys give null, zero or an empty list.
 */
package com.quadenix.teacher.data

import kotlinx.serialization.Serializable

@Serializable
data class AuthAccountListResponse(
    val status: String? = null,
    val contractVersion: String? = null,
    val items: List<AuthAccount> = emptyList(),
    val total: Int = 0,
    val message: String? = null
)
