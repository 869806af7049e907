/*
 * Draws the landing screen's role switch as two segments side by side. Each segment is marked
 * selected when the shared role state matches its role, and tapping it writes that role into the
 * state. Because both segments read the same state, a tap recomposes both and moves the highlight.
 */
package com.quadenix.teacher

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.quadenix.teacher.ui.AppRole

internal class ReplicaLandingContent(
    private val selectedRole: MutableState<AppRole>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(5.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            ReplicaRoleSegment(
                text = "老师端登录",
                selected = selectedRole.value == AppRole.Teacher,
                modifier = Modifier.weight(1f),
                onClick = { selectedRole.value = AppRole.Teacher },
            )
            ReplicaRoleSegment(
                text = "学生端登录",
                selected = selectedRole.value == AppRole.Student,
                modifier = Modifier.weight(1f),
                onClick = { selectedRole.value = AppRole.Student },
            )
        }
    }
}
