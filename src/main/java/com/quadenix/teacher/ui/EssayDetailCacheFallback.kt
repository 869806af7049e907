package com.quadenix.teacher.ui

import com.quadenix.teacher.data.EssayDetail

// TEMPORARY until the batch review's MainViewModel.loadEssayDetailCached (issue 7) is merged; a
// member of that name shadows this extension. Delete this file then.
internal suspend fun MainViewModel.loadEssayDetailCached(submissionId: String, teacherId: String?): EssayDetail =
    repository.loadEssayDetail(state.apiBase, submissionId, teacherId)
