/*
 * Lays out the student history dialog as a vertically scrolling lazy list. The items come from
 * TeacherStudentHistoryDialogList, which receives every constructor value unchanged. The class
 * itself only holds the UI state, the submissions, the detail map and the callbacks, and Content
 * must be called from inside composition.
 */
package com.quadenix.teacher

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.quadenix.teacher.data.EssayDetail
import com.quadenix.teacher.data.SubmissionRecord
import com.quadenix.teacher.ui.AppUiState

internal class TeacherStudentHistoryDialogContent(
    private val state: AppUiState,
    private val submissions: List<SubmissionRecord>,
    private val title: String,
    private val onDismiss: () -> Unit,
    private val onRefresh: () -> Unit,
    private val detailMap: Map<String, EssayDetail>,
    private val onSelectEssay: (String) -> Unit,
    private val onOpenPdf: () -> Unit,
    private val onOpenDocx: () -> Unit,
) {
    /**
     * heightIn caps the list at 760 dp, so it scrolls rather than growing past that height. Items
     * sit 12 dp apart inside 18 dp of padding on every side.
     */
    @Composable
    fun Content() = LazyColumn(
        verticalArrangement = Arrangement.spacedBy(12.dp),
        modifier = Modifier.fillMaxWidth().heightIn(max = 760.dp),
        contentPadding = PaddingValues(18.dp),
        content = TeacherStudentHistoryDialogList(
            state = state,
            submissions = submissions,
            title = title,
            onDismiss = onDismiss,
            onRefresh = onRefresh,
            detailMap = detailMap,
            onSelectEssay = onSelectEssay,
            onOpenPdf = onOpenPdf,
            onOpenDocx = onOpenDocx,
        ),
    )
}
