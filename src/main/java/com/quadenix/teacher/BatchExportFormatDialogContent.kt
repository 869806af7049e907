/*
 * Lays out the body of a dialog that offers to save the current batch's student results as one
 * merged file, in PDF or DOCX, or to skip saving. It holds no state and never closes anything
 * itself. Each button only calls the matching callback from the caller, so the callbacks must
 * handle any dismissal.
 */
package com.quadenix.teacher

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
internal fun BatchExportFormatDialogContent(
    onExportPdf: () -> Unit,
    onExportDocx: () -> Unit,
    onDismiss: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Text(
            text = "批量下载结果",
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleLarge,
        )
        Text(
            text = "会把当前批次对应的学生结果合并成一个文件，方便整班发给老师存档。",
            color = BrandMuted,
            style = MaterialTheme.typography.bodyMedium,
        )
        // PDF gets the filled tonal button, the strongest emphasis of the three choices. DOCX is
        // outlined, and skipping is a plain text button aligned to the end.
        FilledTonalButton(
            onClick = onExportPdf,
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text("保存为 PDF")
        }
        OutlinedButton(onClick = onExportDocx, modifier = Modifier.fillMaxWidth()) {
            Text("保存为 DOCX")
        }
        TextButton(onClick = onDismiss, modifier = Modifier.align(Alignment.End)) {
            Text("暂不保存")
        }
    }
}
