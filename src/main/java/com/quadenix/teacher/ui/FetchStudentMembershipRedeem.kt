/*
 * Packs the account id, student id and code, in that order, into a redeem request and passes it
 * with the base URL to the repository.
 */
package com.quadenix.teacher.ui

import com.quadenix.teacher.data.StudentMembershipRedeemRequest
import com.quadenix.teacher.data.StudentMembershipRedeemResponse

internal suspend fun MainViewModel.fetchStudentMembershipRedeem(
    studentId: String,
    code: String,
    baseUrl: String,
    accountId: String,
): StudentMembershipRedeemResponse = repository.redeemStudentMembership(
    baseUrl,
    StudentMembershipRedeemRequest(accountId, studentId, code),
)
