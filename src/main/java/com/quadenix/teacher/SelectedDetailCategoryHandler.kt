/*
 * Turns the detail-category MutableState into a (String) -> Unit callback that overwrites its
 * value with each string it receives.
 */
package com.quadenix.teacher

import androidx.compose.runtime.MutableState

internal class SelectedDetailCategoryHandler(private val selectedDetailCategory: MutableState<String>) :
    (String) -> Unit {
    override fun invoke(value: String) {
        selectedDetailCategory.value = value
    }
}
