/*
 * String callback, suitable for a text field's onValueChange, forwarding each new lookup ID to
 * updateStudentLookupId.
 */
package com.quadenix.teacher

import com.quadenix.teacher.ui.MainViewModel

internal class UpdateStudentLookupId(
    private val viewModel: MainViewModel,
) : (String) -> Unit {
    override fun invoke(lookupId: String) {
        viewModel.updateStudentLookupId(lookupId)
    }
}
