/*
 * Returns a copy of the review draft with teacherSuggestion set to the value given at
 * construction, leaving other fields unchanged.
 */
package com.quadenix.teacher.ui

internal class TeacherSuggestionDraftUpdate(
    private val value: String,
) : (StudentReviewDraftState) -> StudentReviewDraftState {
    override fun invoke(draft: StudentReviewDraftState): StudentReviewDraftState =
        draft.copy(
            teacherSuggestion = value,
        )
}
