package com.quadenix.teacher

import com.quadenix.teacher.ui.MainViewModel

/**
 * Passes the three strings and the flag to the view model unchanged and in order.
 */
internal class SaveClassroomMetadataHandler(
    private val viewModel: MainViewModel,
) : Function4<String, String, String, Boolean, Unit> {
    override fun invoke(
        p1: String,
        p2: String,
        p3: String,
        p4: Boolean,
    ) {
        viewModel.saveClassroomMetadata(p1, p2, p3, p4)
    }
}
