/*
 * Forwards class id, grade level, class name and the edit-mode flag, in that order, to the view
 * model's classroom metadata save.
 */
package com.quadenix.teacher

import com.quadenix.teacher.ui.MainViewModel

internal class SaveClassroomMetadataHandler(
    private val viewModel: MainViewModel,
) : (String, String, String, Boolean) -> Unit {
    override fun invoke(
        classId: String,
        gradeLevel: String,
        className: String,
        isEditMode: Boolean,
    ) {
        viewModel.saveClassroomMetadata(classId, gradeLevel, className, isEditMode)
    }
}
