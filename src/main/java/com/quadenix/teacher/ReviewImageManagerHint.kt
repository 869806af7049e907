/*
 * Shows one muted line in the image manager: instructions to take or pick photos when the draft is
 * empty, otherwise the image count plus a note that adding accumulates while replacing overwrites.
 */
package com.quadenix.teacher

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.quadenix.teacher.ui.StudentReviewDraftState

internal class ReviewImageManagerHint(
    private val draft: StudentReviewDraftState
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        Text(
            text = if (draft.images.isEmpty()) {
                "点击下面按钮直接拍照或从相册选图。多页作文可以连续添加多张。"
            } else {
                "已上传 ${draft.images.size} 张图片。继续添加会累积，替换会覆盖当前图片。"
            },
            color = BrandMuted
        )
    }
}
