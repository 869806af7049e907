/*
 * Accounts and sign-in: register, login, SMS codes (a stand-in: each code goes to the outbox, the
 * console and target/sms-outbox.txt), password reset and change, profile and phone updates, and
 * the admin account list. Teachers log in by phone, students by student id or phone; either may log in
 * with an SMS code instead of the password. Teacher bind and onboarding codes are all refused.
 */
package com.quadenix.teacher.stub

import com.quadenix.teacher.data.AuthAccount
import com.quadenix.teacher.data.AuthAccountListResponse
import com.quadenix.teacher.data.AuthLoginRequest
import com.quadenix.teacher.data.AuthMembership
import com.quadenix.teacher.data.AuthPasswordChangeRequest
import com.quadenix.teacher.data.AuthPasswordResetRequest
import com.quadenix.teacher.data.AuthPhoneChangeRequest
import com.quadenix.teacher.data.AuthProfileUpdateRequest
import com.quadenix.teacher.data.AuthRegisterRequest
import com.quadenix.teacher.data.AuthResponse
import com.quadenix.teacher.data.AuthSession
import com.quadenix.teacher.data.AuthSmsSendRequest
import com.quadenix.teacher.data.AuthSmsLoginRequest
import com.quadenix.teacher.data.AuthSmsSendResponse
import com.quadenix.teacher.data.AuthStatusResponse
import com.quadenix.teacher.data.TeacherCodeRequest
import com.quadenix.teacher.data.TeacherMembership
import java.security.SecureRandom
import java.time.Instant

private val PhoneRegex = Regex("^1[3-9]\\d{9}$")
private val SchoolStages = setOf("primary", "junior", "senior")
private const val StrongPasswordMessage = "密码至少 8 位，并包含大写字母、小写字母和数字。"
private const val SmsValidSeconds = 300L
private val random = SecureRandom()

internal fun StubApiServer.authRoutes() {
    route("POST", "/api/auth/sms/send") { call -> reply(sendSms(call.read())) }
    route("POST", "/api/auth/register") { call -> reply(register(call.read())) }
    route("POST", "/api/auth/login") { call -> reply(login(call.read())) }
    route("POST", "/api/auth/login/sms") { call ->
        val request = call.read<AuthSmsLoginRequest>()
        val role = requireRole(request.role)
        val phone = requirePhone(request.phone)
        val stored = accounts.firstOrNull { it.account.role == role && it.account.phone == phone }
            ?: throw ApiError(404, "这个手机号还没有注册。")
        consumeSmsCode(phone, request.smsCode)
        val time = now()
        stored.account = withCurrentMembership(stored.account).copy(lastLoginAt = time, updatedAt = time)
        reply(AuthResponse(status = "ok", message = "登录成功。", account = stored.account, session = AuthSession(stored.account.id, role, time)))
    }
    // The server knows no bind or onboarding code: each request is checked, then refused.
    route("POST", "/api/auth/teacher/bind-code") { call ->
        val request = call.read<TeacherCodeRequest>()
        requirePhone(request.phone)
        if (request.code.isBlank()) throw ApiError(400, "请输入绑定码。")
        throw ApiError(400, "绑定码无效。")
    }
    route("POST", "/api/teacher-membership/redeem") { call ->
        val request = call.read<TeacherCodeRequest>()
        requirePhone(request.phone)
        if (request.code.isBlank()) throw ApiError(400, "请输入开通码。")
        throw ApiError(400, "开通码无效。")
    }
    route("POST", "/api/auth/password/reset") { call ->
        val request = call.read<AuthPasswordResetRequest>()
        val role = requireRole(request.role)
        val stored = accounts.firstOrNull { it.account.role == role && it.account.phone == request.phone.trim() }
            ?: throw ApiError(404, "这个手机号还没有注册。")
        requireStrong(request.newPassword)
        consumeSmsCode(request.phone.trim(), request.smsCode)
        stored.password = request.newPassword.trim()
        stored.account = stored.account.copy(updatedAt = now())
        reply(AuthStatusResponse(status = "ok", message = "密码已重置，请用新密码登录。", account = stored.account))
    }
    route("POST", "/api/auth/password/change") { call ->
        val request = call.read<AuthPasswordChangeRequest>()
        val stored = accountOf(request.role, request.accountId)
        if (stored.account.phone != request.phone.trim()) throw ApiError(400, "手机号与当前账号不一致。")
        if (stored.password != request.currentPassword.trim()) throw ApiError(400, "当前密码不正确。")
        requireStrong(request.newPassword)
        consumeSmsCode(stored.account.phone, request.smsCode)
        stored.password = request.newPassword.trim()
        stored.account = stored.account.copy(updatedAt = now())
        reply(AuthStatusResponse(status = "ok", message = "密码已修改。", account = stored.account))
    }
    route("POST", "/api/auth/profile/update") { call ->
        val request = call.read<AuthProfileUpdateRequest>()
        val stored = accountOf(request.role, request.accountId)
        val name = request.name?.trim()
        if (name != null && name.isEmpty()) throw ApiError(400, "请输入姓名。")
        val stage = request.schoolStage?.trim()?.ifEmpty { null }
        if (stage != null && stage !in SchoolStages) throw ApiError(400, "学段不正确。")
        stored.account = stored.account.copy(
            name = name ?: stored.account.name,
            email = request.email?.trim()?.ifEmpty { null } ?: stored.account.email,
            schoolStage = stage ?: stored.account.schoolStage,
            updatedAt = now(),
        )
        reply(AuthStatusResponse(status = "ok", message = "资料已保存。", account = stored.account))
    }
    route("POST", "/api/auth/phone/change") { call ->
        val request = call.read<AuthPhoneChangeRequest>()
        val stored = accountOf(request.role, request.accountId)
        val phone = requirePhone(request.newPhone)
        if (stored.password != request.currentPassword.trim()) throw ApiError(400, "当前密码不正确。")
        if (accounts.any { it !== stored && it.account.role == stored.account.role && it.account.phone == phone }) {
            throw ApiError(409, "这个手机号已经注册过了。")
        }
        stored.account = stored.account.copy(phone = phone, updatedAt = now())
        reply(AuthStatusResponse(status = "ok", message = "手机号已更换。", account = stored.account))
    }
    route("GET", "/api/admin/accounts") { call ->
        val role = call.query("role")
        val items = accounts.map { it.account }.filter { role == null || it.role == role }.sortedByDescending { it.createdAt }
        reply(AuthAccountListResponse(status = "ok", items = items, total = items.size))
    }
}

private fun StubApiServer.sendSms(request: AuthSmsSendRequest): AuthSmsSendResponse {
    val role = requireRole(request.role)
    val phone = requirePhone(request.phone)
    val code = (random.nextInt(900_000) + 100_000).toString()
    val message = SmsMessage(role, phone, request.purpose.trim(), code, now())
    smsOutbox += message
    val line = "[SMS] ${message.sentAt} $role ${message.phone} ${message.purpose}: 验证码 $code（${SmsValidSeconds / 60} 分钟内有效）"
    println(line)
    runCatching {
        smsOutboxFile.absoluteFile.parentFile?.mkdirs()
        smsOutboxFile.appendText(line + "\n")
    }
    return AuthSmsSendResponse(status = "ok", message = "验证码已发送。", cooldownSeconds = 60, expiresInSeconds = SmsValidSeconds.toInt())
}

/** Accepts a code sent to this phone within its validity, for any purpose, and uses it up. */
private fun StubApiServer.consumeSmsCode(phone: String, code: String) {
    val cutoff = Instant.now().minusSeconds(SmsValidSeconds)
    val sent = smsOutbox.lastOrNull { it.phone == phone && it.code == code.trim() && Instant.parse(it.sentAt).isAfter(cutoff) }
        ?: throw ApiError(400, "短信验证码不正确或已过期。")
    smsOutbox.remove(sent)
}

private fun StubApiServer.register(request: AuthRegisterRequest): AuthResponse {
    val role = requireRole(request.role)
    val name = request.name.trim().ifEmpty { throw ApiError(400, "请输入姓名。") }
    val phone = requirePhone(request.phone)
    requireStrong(request.password)
    if (!request.inviteCode.isNullOrBlank()) throw ApiError(400, "邀请码无效。")
    val stage = request.schoolStage.trim().ifEmpty { "junior" }
    if (stage !in SchoolStages) throw ApiError(400, "学段不正确。")
    if (accounts.any { it.account.role == role && it.account.phone == phone }) throw ApiError(409, "这个手机号已经注册过了。")
    val email = request.email?.trim()?.ifEmpty { null }
    if (email != null && accounts.any { it.account.role == role && it.account.email.equals(email, ignoreCase = true) }) {
        throw ApiError(409, "这个邮箱已经注册过了。")
    }
    val studentId = if (role == "student") request.studentId?.trim()?.ifEmpty { null } ?: phone else null
    if (studentId != null && accounts.any { it.account.studentId.equals(studentId, ignoreCase = true) }) {
        throw ApiError(409, "这个学号已经注册过学生账号。")
    }
    consumeSmsCode(phone, request.smsCode)
    val time = now()
    val account = AuthAccount(
        id = if (role == "teacher") newId("teacher") else "student-" + studentId!!.lowercase().replace(Regex("[^a-z0-9_]")) { "-" + it.value.codePointAt(0).toString(16) + "-" },
        role = role,
        name = name,
        phone = phone,
        email = email,
        subject = if (role == "teacher") request.subject?.trim()?.ifEmpty { null } ?: "english" else request.subject,
        schoolStage = stage,
        studentId = studentId,
        lastLoginAt = time,
        createdAt = time,
        updatedAt = time,
        membership = if (role == "student") {
            AuthMembership(plan = "trial", learningPoints = 10, trialStartedAt = time, trialEndsAt = daysFromNow(14), trialActive = true, updatedAt = time)
        } else null,
        teacherMembership = if (role == "teacher") {
            TeacherMembership(plan = "member", reviewCredits = 300, memberStartedAt = time, memberEndsAt = daysFromNow(30), memberActive = true, updatedAt = time)
        } else null,
    )
    accounts += StubAccount(account, request.password.trim())
    return AuthResponse(status = "ok", message = "注册成功。", account = account, session = AuthSession(account.id, role, time))
}

private fun StubApiServer.login(request: AuthLoginRequest): AuthResponse {
    val role = requireRole(request.role)
    val identifier = request.identifier.trim().ifEmpty { throw ApiError(400, if (role == "teacher") "请输入老师手机号。" else "请输入学号或手机号。") }
    val password = request.password.trim().ifEmpty { throw ApiError(400, "请输入密码。") }
    val stored = accounts.firstOrNull { stored ->
        val account = stored.account
        account.role == role && stored.password == password &&
            (account.phone == identifier || (role == "student" && account.studentId.equals(identifier, ignoreCase = true)))
    } ?: throw ApiError(401, if (role == "teacher") "老师手机号或密码不正确。" else "学号/手机号或密码不正确。")
    val time = now()
    stored.account = withCurrentMembership(stored.account).copy(lastLoginAt = time, updatedAt = time)
    return AuthResponse(status = "ok", message = "登录成功。", account = stored.account, session = AuthSession(stored.account.id, role, time))
}

/** Clears the active flags of a trial or membership whose end date has passed. */
internal fun StubApiServer.withCurrentMembership(account: AuthAccount): AuthAccount = account.copy(
    membership = account.membership?.let { m ->
        m.copy(trialActive = m.trialActive && isFuture(m.trialEndsAt), memberActive = m.memberActive && isFuture(m.memberEndsAt))
    },
    teacherMembership = account.teacherMembership?.let { m ->
        m.copy(trialActive = m.trialActive && isFuture(m.trialEndsAt), memberActive = m.memberActive && isFuture(m.memberEndsAt))
    },
)

internal fun StubApiServer.accountOf(role: String, accountId: String): StubAccount {
    val wanted = requireRole(role)
    return accounts.firstOrNull { it.account.id == accountId.trim() && it.account.role == wanted }
        ?: throw ApiError(404, "账号不存在，请重新登录。")
}

private fun requireRole(role: String): String = role.trim().lowercase().also {
    if (it != "teacher" && it != "student") throw ApiError(400, "账号类型不正确。")
}

private fun requirePhone(phone: String): String = phone.trim().also {
    if (!PhoneRegex.matches(it)) throw ApiError(400, "请输入正确的手机号。")
}

private fun requireStrong(password: String) {
    val value = password.trim()
    val strong = value.length >= 8 && value.any { it.isUpperCase() } && value.any { it.isLowerCase() } && value.any { it.isDigit() }
    if (!strong) throw ApiError(400, StrongPasswordMessage)
}
