/*
 * Same setter adapter for the primary-grade state; because the class is private, only code in this
 * file can create it.
 */
package com.quadenix.teacher

import androidx.compose.runtime.MutableState

private class SelectedPrimaryGradeHandler(private val selectedPrimaryGrade: MutableState<String>) :
    (String) -> Unit {
    override fun invoke(value: String) {
        selectedPrimaryGrade.value = value
    }
}
