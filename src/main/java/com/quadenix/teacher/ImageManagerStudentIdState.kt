/*
 * Creates a new Compose state holding an optional student id, starting as null and distinct per
 * invoke.
 */
package com.quadenix.teacher

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object ImageManagerStudentIdState : () -> MutableState<String?> {
    override fun invoke(): MutableState<String?> {
        return mutableStateOf<String?>(null)
    }
}
