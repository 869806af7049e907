/*
 * Builds the body of a subject-choice dialog: a bold title, then one option per subject available
 * for the current school stage, each named by the stage label plus the subject. The option
 * matching state.teacherSubject is drawn as selected. Tapping an option first reports the subject
 * through onTeacherSubjectChange and then closes the dialog by writing false into the shared
 * showSubjectDialog flag.
 */
package com.quadenix.teacher

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.quadenix.teacher.ui.AppUiState
import com.quadenix.teacher.ui.SchoolStage
import com.quadenix.teacher.ui.TeacherSubject

// Subject picker content; English is only offered outside primary school.
internal class SubjectDialogContent(
    private val state: AppUiState,
    private val onTeacherSubjectChange: (TeacherSubject) -> Unit,
    private val showSubjectDialog: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Column(
            modifier = Modifier.padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Text(
                "选择科目",
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleLarge,
            )
            // If the stage is Primary while the current subject is English, no option appears
            // selected, because only the Chinese option is drawn.
            if (state.schoolStage != SchoolStage.Primary) {
                ReplicaSheetOption(
                    state.schoolStage.label + "英语",
                    state.schoolStage.label + "英语作文评改",
                    state.teacherSubject == TeacherSubject.English,
                    true,
                    remember(onTeacherSubjectChange, showSubjectDialog) {
                        // Remembered against the callback and the flag, so a new lambda is built
                        // only when one of them changes, not on every recomposition.
                        englishSubjectAction(onTeacherSubjectChange, showSubjectDialog)
                    },
                )
            }
            ReplicaSheetOption(
                state.schoolStage.label + "语文",
                when (state.schoolStage) {
                    SchoolStage.Primary -> "小学语文写话/习作 20/30 分制"
                    SchoolStage.Senior -> "高考语文作文 60 分制"
                    SchoolStage.Junior -> "初中语文作文 50 分制"
                },
                state.teacherSubject == TeacherSubject.Chinese,
                true,
                remember(onTeacherSubjectChange, showSubjectDialog) {
                    chineseSubjectAction(onTeacherSubjectChange, showSubjectDialog)
                },
            )
        }
    }
}

/**
 * Reports English first and then clears the shared flag, which hides the dialog after the choice
 * is passed on.
 */
private fun englishSubjectAction(
    onTeacherSubjectChange: (TeacherSubject) -> Unit,
    showSubjectDialog: MutableState<Boolean>,
): () -> Unit = { onTeacherSubjectChange(TeacherSubject.English); showSubjectDialog.value = false }

/**
 * Follows the same two steps as englishSubjectAction but reports Chinese. The Chinese option
 * appears for every stage.
 */
private fun chineseSubjectAction(
    onTeacherSubjectChange: (TeacherSubject) -> Unit,
    showSubjectDialog: MutableState<Boolean>,
): () -> Unit = { onTeacherSubjectChange(TeacherSubject.Chinese); showSubjectDialog.value = false }
