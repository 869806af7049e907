/*
 * Passes the base URL to the repository and returns its membership product response directly.
 */
package com.quadenix.teacher.ui

import com.quadenix.teacher.data.StudentMembershipProductsResponse

internal suspend fun MainViewModel.fetchStudentMembershipProducts(baseUrl: String): StudentMembershipProductsResponse =
    repository.listStudentMembershipProducts(baseUrl)
