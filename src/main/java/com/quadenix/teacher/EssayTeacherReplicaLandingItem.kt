/*
 * Renders the landing screen as a lazy list item and binds every screen callback directly to a
 * MainViewModel method reference, so the screen itself holds no behaviour for these events. The
 * state and the view model are also passed through as they are.
 */
package com.quadenix.teacher

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.quadenix.teacher.ui.AppUiState
import com.quadenix.teacher.ui.MainViewModel

@Composable
internal fun LazyItemScope.EssayTeacherReplicaLandingItem(
    state: AppUiState,
    viewModel: MainViewModel,
) {
    // Two callbacks share one method: onTeacherLogin and onTeacherBoundedPasswordLogin both call
    // loginTeacher, so changing loginTeacher changes both entry points. onUnlock opens student
    // export pricing, not a lock screen.
    ReplicaLandingScreen(
        state = state,
        viewModel = viewModel,
        onSelectDemoType = viewModel::selectDemoEssayType,
        onSelectDemoImage = viewModel::selectDemoImage,
        onAnalyzeDemo = viewModel::analyzeDemoPicture,
        onOpenTeacherLogin = viewModel::openTeacherLoginPage,
        onTeacherLoginPhoneChange = viewModel::updateTeacherLoginPhone,
        onTeacherLoginPasswordChange = viewModel::updateTeacherLoginPassword,
        onTeacherInviteCodeChange = viewModel::updateTeacherInviteCode,
        onTeacherSmsCodeChange = viewModel::updateAuthSmsCode,
        onSendTeacherSmsCode = viewModel::sendTeacherAuthSms,
        onTeacherLogin = viewModel::loginTeacher,
        onTeacherBoundedSmsLogin = viewModel::loginTeacherWithBoundedSms,
        onTeacherBoundedPasswordLogin = viewModel::loginTeacher,
        onTeacherBindCode = viewModel::bindTeacherCode,
        onTeacherRedeemOnboardingCode = viewModel::redeemTeacherOnboardingCode,
        onGoStudentPrivateChannel = viewModel::goStudentPrivateChannel,
        onRequestDemoCameraPermission = viewModel::requestDemoCameraPermission,
        onRequestLoginFocus = viewModel::requestLoginFocus,
        onExperienceAnalysis = viewModel::experienceAnalysis,
        onUnlock = viewModel::openStudentExportPricing,
    )
}
