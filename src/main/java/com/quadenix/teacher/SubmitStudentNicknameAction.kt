/*
 * Hands the entered nickname string to the view model unchanged, with no checks done here.
 */
package com.quadenix.teacher

import com.quadenix.teacher.ui.MainViewModel

internal class SubmitStudentNicknameAction(
    private val viewModel: MainViewModel
) : (String) -> Unit {
    override fun invoke(nickname: String) {
        viewModel.submitStudentNickname(nickname)
    }
}
