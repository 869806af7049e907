/*
 * Renders the landing screen body where the user picks a role and, as a teacher, a subject before
 * entering a workspace. Role and subject live in caller-owned MutableState holders. The role
 * toggle, subject chips and entry buttons all read and write those two holders. Each write
 * recomposes this UI, and the chosen values stay with the caller after this UI leaves the
 * composition.
 */
package com.quadenix.teacher

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.quadenix.teacher.ui.AppRole
import com.quadenix.teacher.ui.TeacherSubject

/**
 * Both MutableState fields are read during composition, so any write to them, from here or from
 * the caller, recomposes invoke. The two enter callbacks run only from click handlers, never
 * during composition.
 */
internal class RoleLandingSectionContent(
    val onEnterTeacherWorkspace: (TeacherSubject) -> Unit,
    val selectedTeacherSubject: MutableState<TeacherSubject>,
    val onEnterStudentWorkspace: () -> Unit,
    val selectedRole: MutableState<AppRole>,
) {
    /**
     * Must be called from a composable context, since it emits Compose UI directly.
     */
    @Composable
    fun invoke() {
        Column(modifier = Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
            Surface(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(24.dp), color = BrandSurfaceMuted) {
                // RoleSection gets the plain value plus a setter lambda, so switching roles writes
                // back into selectedRole and the branch below flips on the next recomposition.
                RoleSection(selectedRole = selectedRole.value, onSwitchRole = { selectedRole.value = it })
            }
            // Any role other than Teacher falls through to the student branch.
            if (selectedRole.value == AppRole.Teacher) {
                Text("老师端入口", color = BrandInk, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleLarge)
                Text("进入班级管理、批改设置、智能批改、历史记录和个人中心。", color = BrandMuted)
                // Horizontal scrolling keeps every subject reachable when the chips overflow the
                // width, and rememberScrollState keeps the scroll offset across recompositions.
                Row(modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // One chip per subject; unavailable subjects are shown disabled
                    for (subject in TeacherSubject.entries) {
                        // Selection is single-choice: a click replaces the stored subject, and
                        // only the chip equal to it shows the selected brand colors.
                        FilterChip(
                            selected = selectedTeacherSubject.value == subject,
                            onClick = { selectedTeacherSubject.value = subject },
                            label = { Text(subject.label) },
                            enabled = subject.available,
                            colors = FilterChipDefaults.filterChipColors(selectedContainerColor = BrandPrimary, selectedLabelColor = Color.White),
                        )
                    }
                }
                // The subject is read at click time rather than composition time, so the callback
                // receives the latest chip choice.
                FilledTonalButton(
                    onClick = { onEnterTeacherWorkspace(selectedTeacherSubject.value) },
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.filledTonalButtonColors(containerColor = BrandPrimary, contentColor = Color.White),
                ) {
                    Text("进入老师端")
                }
            } else {
                Text("学生端入口", color = BrandInk, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleLarge)
                Text("查看历史作业、练习记录和成长反馈。", color = BrandMuted)
                // The student path passes no subject, and the callback is handed to the button
                // unchanged.
                FilledTonalButton(
                    onClick = onEnterStudentWorkspace,
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.filledTonalButtonColors(containerColor = BrandPrimary, contentColor = Color.White),
                ) {
                    Text("进入学生端")
                }
            }
        }
    }
}
