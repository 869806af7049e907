/*
 * The landing's demo analysis: one essay image from a visitor, graded at once by the same
 * stand-in as the teacher reviews (derived from the image's size, the language and the essay
 * type), stored nowhere and charged to no account.
 */
package com.quadenix.teacher.stub

import com.quadenix.teacher.data.ImageReviewRequest
import com.quadenix.teacher.data.ImageReviewResponse

internal fun StubApiServer.demoRoutes() {
    route("POST", "/api/demo/reviews/from-images") { call ->
        val request = call.read<ImageReviewRequest>()
        if (request.images.isEmpty()) throw ApiError(400, "请先选择一张作文图片。")
        val sizes = request.images.map { decodeImage(it).size }
        val names = request.images.map { it.name }
        val result = gradeReview(
            ReviewInput(
                language = request.language, schoolStage = "junior", fullScore = defaultFullScore(request.language, "junior"),
                title = request.assignmentTitle.ifBlank { "体验作文" }, studentName = request.studentName,
                imageNames = names, imageSizes = sizes, preferences = null,
            ),
        )
        reply(
            ImageReviewResponse(
                status = "completed",
                generatedAt = now(),
                rawText = stubOcrText(names, sizes),
                reviewResult = result,
                message = "体验分析完成。",
            ),
        )
    }
}
