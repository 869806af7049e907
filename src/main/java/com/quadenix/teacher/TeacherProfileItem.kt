/*
 * Builds the teacher profile list item by handing ReplicaTeacherProfileScreen the state plus
 * MainViewModel method references. These cover classroom renaming, admin third-party API and AI
 * slot management, app update checks and the Tianditu teacher config. Requesting a classroom
 * deletion only works on the shared confirmation flag through ShowDeleteClassroomConfirm. The
 * update install launcher comes from the caller, and EssayTeacherProfileTab forwards its arguments
 * unchanged to this item.
 */
package com.quadenix.teacher

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.quadenix.teacher.ui.AppUiState
import com.quadenix.teacher.ui.MainViewModel

/** 老师资料列表项：组合 ReplicaTeacherProfileScreen 并接入 ViewModel 回调。 */
@Composable
internal fun LazyItemScope.TeacherProfileItem(
    state: AppUiState,
    viewModel: MainViewModel,
    deleteClassroomConfirmVisible: MutableState<Boolean>,
    launchAppUpdateInstall: () -> Unit,
) {
        // The view model is passed both as method references and as a whole, so the screen can
        // reach members beyond the listed callbacks.
        ReplicaTeacherProfileScreen(
            state = state,
            onRenameClassroomOverride = viewModel::renameSelectedStudentClassroomOverride,
            // 仅弹出删除班级确认框，真正删除由确认框处理
            onRequestDeleteClassroom = remember(deleteClassroomConfirmVisible) {
        // The callback returned here is remembered with the MutableState holder as key, so it
        // survives recompositions and is rebuilt only when a different holder is passed.
        ShowDeleteClassroomConfirm(deleteClassroomConfirmVisible)
    },
            onSaveAdminThirdPartyApi = viewModel::saveAdminThirdPartyApi,
            onBindAdminAiModelSlot = viewModel::bindAdminAiModelSlot,
            onCheckAppUpdate = viewModel::checkAppUpdate,
            onLaunchAppUpdateInstall = launchAppUpdateInstall,
            onDeleteAdminThirdPartyApi = viewModel::deleteAdminThirdPartyApi,
            onSaveTiandituTeacherConfig = viewModel::saveTiandituTeacherConfig,
            onBindTiandituTeacherAi = viewModel::bindTiandituTeacherAi,
            onLoadAdminAiCenter = viewModel::loadAdminAiCenter,
            onLoadTiandituTeacherConfig = viewModel::loadTiandituTeacherConfig,
            onVerifyTiandituTeacherConfig = viewModel::verifyTiandituTeacherConfig,
            viewModel = viewModel,
        )
    }

/**
 * The teacher's Profile tab.
 */
@Composable
internal fun LazyItemScope.EssayTeacherProfileTab(
    state: AppUiState,
    viewModel: MainViewModel,
    deleteClassroomConfirmVisibleState: MutableState<Boolean>,
    launchAppUpdateInstall: () -> Unit,
) {
    // The same MutableState instance is passed through under a different parameter name, so the
    // caller that owns it sees any change made from the profile screen.
    TeacherProfileItem(state, viewModel, deleteClassroomConfirmVisibleState, launchAppUpdateInstall)
}
