/*
 * Builds the roster OCR preview dialog body from one AppUiState snapshot. It shows a title, an
 * optional status message, a progress bar while OCR runs, then either an empty hint or a
 * height-capped list of recognized rows, and a close and confirm button pair. The class is itself
 * a composable lambda, so an instance can be passed wherever dialog content is expected. It keeps
 * no state of its own: every branch is recomputed from state on recomposition, and onDismiss and
 * onConfirm are only forwarded to the buttons.
 */
package com.quadenix.teacher

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.quadenix.teacher.ui.AppUiState

internal class RosterOcrPreviewDialogContent(
    private val state: AppUiState,
    private val onDismiss: () -> Unit,
    private val onConfirm: () -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Column(
            modifier = Modifier.padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Text(
                text = "花名册 OCR 预览",
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold,
            )
            // isNotBlank hides both empty and whitespace-only messages.
            if (state.rosterOcrMessage.isNotBlank()) {
                HintSurface(state.rosterOcrMessage)
            }
            if (state.isRunningRosterOcr) {
                LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            }
            // The hint needs both no rows and an idle run. While OCR runs with no rows yet, the
            // else branch renders an empty list under the progress bar, so the hint stays hidden
            // until the run ends.
            if (state.rosterOcrPreviewRows.isEmpty() && !state.isRunningRosterOcr) {
                HintSurface("当前没有可确认的 OCR 结果。")
            } else {
                // The 360dp cap makes a long roster scroll inside the list, leaving the buttons
                // below in view.
                LazyColumn(
                    modifier = Modifier.heightIn(max = 360.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Keys are name-code-index (RosterOcrRowKey), so they stay unique, as Compose rejects
                    // duplicate keys in a lazy list.
                    itemsIndexed(state.rosterOcrPreviewRows, key = RosterOcrRowKey) { _, row ->
                        Surface(
                            shape = RoundedCornerShape(18.dp),
                            color = MaterialTheme.colorScheme.surface,
                            tonalElevation = 1.dp,
                        ) {
                            Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                                Text(row.name, fontWeight = FontWeight.SemiBold)
                                // Blank parts are dropped before joining. For example, class "3班"
                                // with a blank student number shows just "3班" with no trailing
                                // separator, and two blank parts give empty text.
                                Text(
                                    listOf(row.classLabel, row.studentNo).filter { it.isNotBlank() }.joinToString(" · "),
                                    style = MaterialTheme.typography.bodySmall,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                )
                                // sourceLine is nullable, and the extra line is drawn only when it
                                // is non-null; an empty string still renders an empty Text.
                                row.sourceLine?.let {
                                    Text(
                                        text = it,
                                        style = MaterialTheme.typography.bodySmall,
                                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    )
                                }
                            }
                        }
                    }
                }
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Close stays enabled at all times, including while OCR is running.
                OutlinedButton(
                    onClick = onDismiss,
                    modifier = Modifier.weight(1f),
                ) {
                    Text("关闭")
                }
                // Confirm is disabled while OCR runs, even if earlier rows are listed, and when
                // the list is empty. This button therefore never calls onConfirm for an empty or
                // in-progress result.
                FilledTonalButton(
                    onClick = onConfirm,
                    modifier = Modifier.weight(1f),
                    enabled = state.rosterOcrPreviewRows.isNotEmpty() && !state.isRunningRosterOcr,
                ) {
                    Text("确认导入")
                }
            }
        }
    }
}
