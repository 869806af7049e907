/*
 * The teacher's admin centre: third-party AI API entries, AI model slots bound to them, and each
 * teacher's Tianditu (map service) configuration, all stored for real. Verification is a stand-in:
 * no outside service is called; a Tianditu key passes when it has the form of one (32 hexadecimal
 * characters) and an existing AI entry is bound.
 */
package com.quadenix.teacher.stub

import com.quadenix.teacher.data.AdminAiCenterResponse
import com.quadenix.teacher.data.AdminAiModelSlot
import com.quadenix.teacher.data.AdminAiModelSlotBindRequest
import com.quadenix.teacher.data.AdminThirdPartyApi
import com.quadenix.teacher.data.AdminThirdPartyApiRequest
import com.quadenix.teacher.data.TiandituTeacherConfig
import com.quadenix.teacher.data.TiandituTeacherConfigRequest
import com.quadenix.teacher.data.TiandituTeacherConfigResponse

/** A stored API entry: the wire record plus its key, which never goes on the wire. */
class StubThirdPartyApi(var record: AdminThirdPartyApi, var apiKey: String)

/** A stored Tianditu configuration with its key. */
class StubTiandituConfig(var config: TiandituTeacherConfig, var apiKey: String)

private val ModelSlots = linkedMapOf("review" to "作文批改", "ocr" to "图片识别", "prompt" to "题目生成")
private val TiandituKeyRegex = Regex("^[0-9a-fA-F]{32}$")

internal fun StubApiServer.adminRoutes() {
    route("GET", "/api/admin/ai-center") { call ->
        requireTeacher(call.query("teacherId"))
        reply(aiCenter(null))
    }
    route("POST", "/api/admin/ai-center/apis") { call ->
        val request = call.read<AdminThirdPartyApiRequest>()
        requireTeacher(request.teacherId)
        val name = request.name.trim().ifEmpty { throw ApiError(400, "请输入接口名称。") }
        val baseUrl = request.baseUrl.trim().removeSuffix("/")
        if (!baseUrl.startsWith("http://") && !baseUrl.startsWith("https://")) throw ApiError(400, "接口地址需以 http:// 或 https:// 开头。")
        val model = request.model.trim().ifEmpty { throw ApiError(400, "请输入模型名称。") }
        val existing = request.id?.trim()?.ifEmpty { null }?.let { id ->
            adminApis.firstOrNull { it.record.id == id } ?: throw ApiError(404, "接口不存在。")
        }
        val key = request.apiKey.trim().ifEmpty { existing?.apiKey ?: throw ApiError(400, "请输入 API Key。") }
        if (adminApis.any { it !== existing && it.record.name == name }) throw ApiError(409, "已有同名接口「$name」。")
        val time = now()
        val record = AdminThirdPartyApi(
            id = existing?.record?.id ?: newId("api"), name = name, baseUrl = baseUrl, model = model,
            apiKeyMasked = mask(key), createdAt = existing?.record?.createdAt ?: time, updatedAt = time,
        )
        if (existing != null) { existing.record = record; existing.apiKey = key } else adminApis += StubThirdPartyApi(record, key)
        reply(aiCenter("接口「$name」已保存。"))
    }
    route("DELETE", "/api/admin/ai-center/apis/{id}") { call ->
        requireTeacher(call.query("teacherId"))
        val stored = adminApis.firstOrNull { it.record.id == call.param("id") } ?: throw ApiError(404, "接口不存在。")
        adminApis.remove(stored)
        adminSlots.values.removeAll { it == stored.record.id }
        tiandituConfigs.values.filter { it.config.aiApiId == stored.record.id }.forEach {
            it.config = it.config.copy(aiApiId = null, aiApiName = null, verified = false, updatedAt = now())
        }
        reply(aiCenter("接口「${stored.record.name}」已删除。"))
    }
    route("POST", "/api/admin/ai-center/slots") { call ->
        val request = call.read<AdminAiModelSlotBindRequest>()
        requireTeacher(request.teacherId)
        val label = ModelSlots[request.slot.trim()] ?: throw ApiError(400, "模型槽位不正确。")
        val api = adminApis.firstOrNull { it.record.id == request.apiId.trim() } ?: throw ApiError(404, "接口不存在。")
        adminSlots[request.slot.trim()] = api.record.id
        reply(aiCenter("「$label」已绑定「${api.record.name}」。"))
    }
    route("GET", "/api/admin/tianditu") { call ->
        val teacherId = requireTeacher(call.query("teacherId"))
        val stored = tiandituConfigs[teacherId]
        reply(TiandituTeacherConfigResponse(status = "ok", message = if (stored == null) "尚未配置天地图。" else null, config = stored?.config ?: TiandituTeacherConfig(teacherId)))
    }
    route("POST", "/api/admin/tianditu") { call ->
        val request = call.read<TiandituTeacherConfigRequest>()
        val teacherId = requireTeacher(request.teacherId)
        val stored = tiandituConfigs.getOrPut(teacherId) { StubTiandituConfig(TiandituTeacherConfig(teacherId), "") }
        val key = request.apiKey?.trim()
        if (key != null && key.isEmpty()) throw ApiError(400, "请输入天地图 Key。")
        val api = request.aiApiId?.trim()?.let { id -> adminApis.firstOrNull { it.record.id == id } ?: throw ApiError(404, "接口不存在。") }
        if (key != null) stored.apiKey = key
        stored.config = stored.config.copy(
            apiKeyMasked = mask(stored.apiKey).takeIf { stored.apiKey.isNotEmpty() } ?: "",
            aiApiId = api?.record?.id ?: stored.config.aiApiId,
            aiApiName = api?.record?.name ?: stored.config.aiApiName,
            verified = false,
            updatedAt = now(),
        )
        val message = when {
            key != null -> "天地图 Key 已保存，请验证。"
            else -> "天地图已绑定 AI 接口「${api?.record?.name.orEmpty()}」。"
        }
        reply(TiandituTeacherConfigResponse(status = "ok", message = message, config = stored.config))
    }
    route("POST", "/api/admin/tianditu/verify") { call ->
        val teacherId = requireTeacher(call.query("teacherId"))
        val stored = tiandituConfigs[teacherId]?.takeIf { it.apiKey.isNotEmpty() } ?: throw ApiError(400, "请先保存天地图 Key。")
        if (!TiandituKeyRegex.matches(stored.apiKey)) throw ApiError(400, "天地图 Key 格式不正确：应为 32 位十六进制字符。")
        val api = adminApis.firstOrNull { it.record.id == stored.config.aiApiId } ?: throw ApiError(400, "请先为天地图绑定 AI 接口。")
        val time = now()
        stored.config = stored.config.copy(verified = true, verifiedAt = time, updatedAt = time)
        reply(TiandituTeacherConfigResponse(status = "ok", message = "验证通过：Key ${stored.config.apiKeyMasked}，AI 接口「${api.record.name}」。", config = stored.config))
    }
}

private fun StubApiServer.requireTeacher(teacherId: String?): String {
    val id = teacherId?.trim().orEmpty()
    if (accounts.none { it.account.id == id && it.account.role == "teacher" }) throw ApiError(403, "只有老师账号可以使用管理中心。")
    return id
}

private fun StubApiServer.aiCenter(message: String?): AdminAiCenterResponse = AdminAiCenterResponse(
    status = "ok",
    message = message,
    apis = adminApis.map { it.record },
    slots = ModelSlots.map { (slot, label) ->
        val api = adminApis.firstOrNull { it.record.id == adminSlots[slot] }?.record
        AdminAiModelSlot(slot = slot, label = label, apiId = api?.id, model = api?.model)
    },
)

private fun mask(key: String): String = if (key.length > 8) key.take(3) + "****" + key.takeLast(4) else "****"
