/*
 * Classes and rosters per teacher (stored for real), and roster OCR.
 *
 * Roster OCR is a stand-in: no image is read. It answers one row per image, with a name made from
 * the image's file name and a student number made from its position and byte size; the row's id
 * and source line name the photo it came from.
 */
package com.quadenix.teacher.stub

import com.quadenix.teacher.data.ApiStatusResponse
import com.quadenix.teacher.data.ClassroomDetailResponse
import com.quadenix.teacher.data.ClassroomListResponse
import com.quadenix.teacher.data.ClassroomRecord
import com.quadenix.teacher.data.ClassroomUpsertRequest
import com.quadenix.teacher.data.RosterOcrRequest
import com.quadenix.teacher.data.RosterOcrResponse
import com.quadenix.teacher.data.RosterOcrRow
import com.quadenix.teacher.data.StudentProfile

internal fun StubApiServer.classRoutes() {
    route("GET", "/api/classes") { call ->
        val teacherId = call.query("teacherId")
        val items = classes.filter { teacherId == null || it.teacherId == teacherId }.sortedByDescending { it.updatedAt }
        reply(ClassroomListResponse(status = "ok", items = items, total = items.size))
    }
    route("GET", "/api/classes/{classId}") { call ->
        val item = classOf(call.param("classId"), call.query("teacherId"))
        reply(ClassroomDetailResponse(status = "ok", item = item, students = classStudents.filter { it.classId == item.id }))
    }
    route("PUT", "/api/classes/{classId}") { call -> reply(saveClass(call.param("classId"), call.read())) }
    route("DELETE", "/api/classes/{classId}") { call ->
        val item = classOf(call.param("classId"), call.query("teacherId"))
        classes.remove(item)
        classStudents.removeAll { it.classId == item.id }
        reply(ApiStatusResponse(status = "ok", message = "班级「${item.className}」已删除。"))
    }
    route("POST", "/api/roster/ocr") { call ->
        val request = call.read<RosterOcrRequest>()
        if (request.images.isEmpty()) throw ApiError(400, "请先选择名单照片。")
        val rows = request.images.mapIndexed { index, image ->
            val size = decodeImage(image).size
            val stem = image.name.substringBeforeLast('.').replace(Regex("[^\\p{L}\\p{N}]+"), "").take(12)
            val code = "%02d%04d".format(index + 1, size % 10_000)
            RosterOcrRow(
                name = stem.ifEmpty { "学生${index + 1}" }, studentCode = code,
                id = "ocr-${index + 1}", studentNo = code, sourceLine = "照片 ${index + 1}：${image.name}",
            )
        }
        reply(RosterOcrResponse(status = "ok", message = "已从 ${rows.size} 张照片识别出 ${rows.size} 名学生（替身识别）。", rows = rows))
    }
}

/** A class by id; a teacherId that is given must own it. */
internal fun StubApiServer.classOf(classId: String, teacherId: String?): ClassroomRecord =
    classes.firstOrNull { it.id == classId && (teacherId == null || it.teacherId == teacherId) }
        ?: throw ApiError(404, "班级不存在。")

/** Upsert by the client's class id; the roster in the request replaces the stored one. */
private fun StubApiServer.saveClass(classId: String, request: ClassroomUpsertRequest): ClassroomDetailResponse {
    val teacherId = request.teacherId.trim().ifEmpty { throw ApiError(400, "缺少老师账号。") }
    val className = request.className.trim().ifEmpty { throw ApiError(400, "请输入班级名称。") }
    val existing = classes.firstOrNull { it.id == classId }
    if (existing != null && existing.teacherId != teacherId) throw ApiError(403, "这个班级属于其他老师。")
    request.students.forEach { if (it.name.isBlank()) throw ApiError(400, "学生姓名不能为空。") }
    val time = now()
    val previous = classStudents.filter { it.classId == classId }.associateBy { it.id }
    val students = request.students.map { draft ->
        val old = draft.id?.trim()?.ifEmpty { null }?.let { previous[it] }
        val archived = draft.status == "archived"
        StudentProfile(
            id = old?.id ?: draft.id?.trim()?.ifEmpty { null } ?: newId("stu"),
            classId = classId,
            teacherId = teacherId,
            name = draft.name.trim(),
            studentCode = draft.studentCode?.trim()?.ifEmpty { null },
            status = draft.status,
            archivedAt = if (archived) old?.archivedAt ?: time else null,
            createdAt = old?.createdAt ?: time,
            updatedAt = time,
        )
    }
    if (students.map { it.id }.toSet().size != students.size) throw ApiError(400, "学生编号重复。")
    val record = ClassroomRecord(
        id = classId,
        teacherId = teacherId,
        className = className,
        studentCount = students.count { it.status != "archived" },
        createdAt = existing?.createdAt ?: time,
        updatedAt = time,
        gradeLevel = request.gradeLevel?.trim()?.ifEmpty { null } ?: existing?.gradeLevel,
    )
    classes.removeAll { it.id == classId }
    classes += record
    classStudents.removeAll { it.classId == classId }
    classStudents += students
    return ClassroomDetailResponse(status = "ok", message = "班级已保存。", item = record, students = students)
}
