/*
 * Shows a classroom's name and student count as one line of text.
 */
package com.quadenix.teacher

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow
import com.quadenix.teacher.data.ClassroomRecord

@Composable
internal fun ReplicaTeacherProfileClassroomSubtitle(
    classroom: ClassroomRecord,
) {
    // For className 3A and studentCount 28 this reads "3A · 28人"; text longer than one line ends
    // in an ellipsis.
    Text(
        text = "${classroom.className} · ${classroom.studentCount}人",
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
    )
}
