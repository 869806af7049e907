/*
 * Keeps every piece of local account, session, setting and cache data for the app in one JSON
 * document stored in private SharedPreferences. Each public method reads the whole document
 * through loadState, changes a copy of it and writes it back through saveState, so no state is
 * held in fields between calls. Registering or logging in also records a single session with a
 * role and account id, and the restore methods later resolve that session against the stored
 * account lists. A fixed set of seeded accounts is added or repaired when the store is created.
 * Lists and caches that could grow are trimmed to fixed sizes when they are written.
 */
package com.quadenix.teacher.data

import android.content.Context
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import java.util.UUID
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec
import kotlinx.serialization.json.Json

class LocalAuthStore(context: Context) {
    private companion object {
        private const val PREFS_NAME = "essay_review_auth"
        private const val KEY_STATE = "local_auth_state"
        private const val ROLE_TEACHER = "teacher"
        private const val ROLE_STUDENT = "student"
        /**
         * Upper bound on stored practice attempts; addPracticeAttempt keeps the most recently
         * added ones.
         */
        private const val MAX_LOCAL_PRACTICE_ATTEMPTS = 50
        /**
         * Upper bound on cached prompt lists; savePracticePromptCache keeps the entries with the
         * newest cache time.
         */
        private const val MAX_PRACTICE_PROMPT_CACHE_ENTRIES = 12
        /**
         * Upper bound on cached batch details per teacher; saveTeacherBatchDetail keeps the newest
         * by cache time.
         */
        private const val MAX_TEACHER_BATCH_DETAIL_CACHE = 8
        private const val SUPER_ACCOUNT_PASSWORD = ""
        /**
         * Each seed yields one teacher and one student account, both keyed by the seed's phone
         * value through superTeacherId and superStudentAccountId.
         */
        private val SUPER_ACCOUNT_SEEDS = listOf(
            LocalSuperAccountSeed("306206261", "primary", "chinese", "小学语文超级老师", "小学语文超级学生"),
            LocalSuperAccountSeed("306206262", "junior", "chinese", "初中语文超级老师", "初中语文超级学生"),
            LocalSuperAccountSeed("306206263", "junior", "english", "初中英语超级老师", "初中英语超级学生"),
            LocalSuperAccountSeed("306206264", "senior", "chinese", "高中语文超级老师", "高中语文超级学生"),
            LocalSuperAccountSeed("306206265", "senior", "english", "高中英语超级老师", "高中英语超级学生"),
        )
        private const val STRONG_PASSWORD_MESSAGE = "密码至少 8 位，并包含大写字母、小写字母和数字。"
    }

    /**
     * Uses the application context so the store does not keep a reference to whichever Activity or
     * Service constructed it.
     */
    private val prefs = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    /**
     * Unknown keys are ignored, so stored JSON with extra fields still decodes instead of falling
     * back to the default state.
     */
    private val json = Json { ignoreUnknownKeys = true }

    init {
        // 确保本地状态已写入，并且包含全部超级账号。
        ensureSeeded()
    }

    /**
     * The id is generated once and persisted, so every later call returns the same value until the
     * stored state is reset.
     */
    fun getOrCreateDeviceId(): String {
        val state = loadState()
        if (state.deviceId.isNotBlank()) return state.deviceId
        val deviceId = "android-" + UUID.randomUUID().toString()
        saveState(state.copy(deviceId = deviceId))
        return deviceId
    }

    /**
     * Returns null when there is no session, when the session belongs to a student, or when its
     * account id no longer matches any teacher; in that last case the session itself is left in
     * place.
     */
    fun restoreTeacherSession(): TeacherLocalAccount? {
        val state = loadState()
        val session = state.session ?: return null
        if (session.role != ROLE_TEACHER) return null
        return state.teacherAccounts.firstOrNull { it.id == session.accountId }
    }

    fun restoreStudentSession(): StudentLocalAccount? {
        val state = loadState()
        val session = state.session ?: return null
        if (session.role != ROLE_STUDENT) return null
        return state.studentAccounts.firstOrNull { it.id == session.accountId }
    }

    /** The student account kept on this device under this id, signed in or not. */
    fun findStudentAccount(accountId: String): StudentLocalAccount? = loadState().studentAccounts.firstOrNull { it.id == accountId }

    /**
     * All inputs are trimmed before checks, so a password with surrounding spaces is hashed
     * without them, and loginTeacher trims the same way. The email duplicate check only runs for a
     * non-blank email, and phone is required. A successful registration also becomes the current
     * session.
     */
    fun registerTeacher(name: String, email: String, phone: String, password: String, subject: String, schoolStage: String): TeacherLocalAccount {
        val trimmedName = name.trim()
        val trimmedEmail = email.trim()
        val trimmedPhone = phone.trim()
        val trimmedPassword = password.trim()
        require(trimmedName.isNotBlank()) { "请输入老师姓名。" }
        require(isStrongPassword(trimmedPassword)) { STRONG_PASSWORD_MESSAGE }
        require(trimmedPhone.isNotBlank()) { "请输入手机号。" }

        val state = loadState()
        require(state.teacherAccounts.none { trimmedEmail.isNotBlank() && it.email.equals(trimmedEmail, ignoreCase = true) }) { "这个邮箱已经注册过了。" }
        require(state.teacherAccounts.none { trimmedPhone.isNotBlank() && it.phone.equals(trimmedPhone, ignoreCase = true) }) { "这个手机号已经注册过了。" }

        // The id comes from the name, the phone and the current teacher count, so a third teacher
        // gets the suffix 003.
        val account = TeacherLocalAccount(
            id = buildTeacherId(trimmedName, trimmedPhone.ifBlank { trimmedEmail }, state.teacherAccounts.size),
            name = trimmedName,
            email = trimmedEmail,
            phone = trimmedPhone,
            password = hashPassword(trimmedPassword),
            subject = subject,
            schoolStage = normalizeSchoolStage(schoolStage),
        )
        saveState(
            state.copy(
                teacherAccounts = state.teacherAccounts + account,
                session = LocalAuthSession(role = ROLE_TEACHER, accountId = account.id),
            ),
        )
        return account
    }

    /**
     * Only the phone field is compared with the identifier, not email. The password is hashed
     * against each stored account in list order before its phone is compared, so a login runs one
     * PBKDF2 derivation per account checked.
     */
    fun loginTeacher(identifier: String, password: String): TeacherLocalAccount {
        val trimmedIdentifier = identifier.trim()
        val trimmedPassword = password.trim()
        require(trimmedIdentifier.isNotBlank()) { "请输入老师手机号。" }
        require(trimmedPassword.isNotBlank()) { "请输入老师密码。" }

        val state = loadState()
        val account = state.teacherAccounts.firstOrNull {
            passwordMatches(it.password, trimmedPassword) &&
                (it.phone.equals(trimmedIdentifier, ignoreCase = true))
        } ?: throw IllegalArgumentException("老师手机号或密码不正确。")
        saveState(state.copy(session = LocalAuthSession(role = ROLE_TEACHER, accountId = account.id)))
        return account
    }

    /**
     * Stores an account received from a server with its password field cleared, replacing any
     * local teacher with the same id or the same non-blank phone, and makes it the current
     * session.
     */
    fun saveTeacherServerSession(account: TeacherLocalAccount): TeacherLocalAccount {
        val state = loadState()
        val serverSessionAccount = account.copy(password = "")
        val nextAccounts = upsertTeacherAccount(state.teacherAccounts, serverSessionAccount)
        saveState(
            state.copy(
                teacherAccounts = nextAccounts,
                session = LocalAuthSession(role = ROLE_TEACHER, accountId = serverSessionAccount.id),
            ),
        )
        return serverSessionAccount
    }

    /**
     * When the student number is blank the phone is used in its place, which is why the
     * blank-number message asks for a phone number.
     */
    fun registerStudent(name: String, studentId: String, email: String, phone: String, password: String, schoolStage: String): StudentLocalAccount {
        val trimmedName = name.trim()
        val trimmedEmail = email.trim()
        val trimmedPhone = phone.trim()
        val trimmedStudentId = studentId.trim().ifBlank { trimmedPhone }
        val trimmedPassword = password.trim()
        require(trimmedName.isNotBlank()) { "请输入学生姓名。" }
        require(trimmedStudentId.isNotBlank()) { "请输入学生手机号。" }
        require(isStrongPassword(trimmedPassword)) { STRONG_PASSWORD_MESSAGE }

        val state = loadState()
        // The check ignores case, matching buildStudentAccountId, which lowercases the number, so
        // two numbers that differ only in case would otherwise produce the same account id.
        require(state.studentAccounts.none { it.studentId.equals(trimmedStudentId, ignoreCase = true) }) { "这个手机号已经注册过学生账号。" }
        // A blank phone skips the phone check, so several students may be stored without a phone.
        require(trimmedPhone.isBlank() || state.studentAccounts.none { it.phone.equals(trimmedPhone, ignoreCase = true) }) { "这个手机号已经注册过学生账号，请直接登录或换用其他手机号。" }

        val account = StudentLocalAccount(
            id = buildStudentAccountId(trimmedStudentId),
            name = trimmedName,
            studentId = trimmedStudentId,
            email = trimmedEmail,
            phone = trimmedPhone,
            password = hashPassword(trimmedPassword),
            schoolStage = normalizeSchoolStage(schoolStage),
        )
        saveState(
            state.copy(
                studentAccounts = state.studentAccounts + account,
                session = LocalAuthSession(role = ROLE_STUDENT, accountId = account.id),
            ),
        )
        return account
    }

    /**
     * The identifier may match either the student number or the phone, both compared without case.
     */
    fun loginStudent(identifier: String, password: String): StudentLocalAccount {
        val trimmedIdentifier = identifier.trim()
        val trimmedPassword = password.trim()
        require(trimmedIdentifier.isNotBlank()) { "请输入学生学号或手机号。" }
        require(trimmedPassword.isNotBlank()) { "请输入学生密码。" }

        val state = loadState()
        val account = state.studentAccounts.firstOrNull {
            passwordMatches(it.password, trimmedPassword) &&
                (it.studentId.equals(trimmedIdentifier, ignoreCase = true) || it.phone.equals(trimmedIdentifier, ignoreCase = true))
        } ?: throw IllegalArgumentException("学生学号/手机号或密码不正确。")
        saveState(state.copy(session = LocalAuthSession(role = ROLE_STUDENT, accountId = account.id)))
        return account
    }

    /**
     * Replaces any student matched by id, by student number or by non-blank phone with the given
     * account, whose password is cleared, and makes it the current session.
     */
    fun saveStudentServerSession(account: StudentLocalAccount): StudentLocalAccount {
        val state = loadState()
        val serverSessionAccount = account.copy(password = "")
        val nextAccounts = upsertStudentAccount(state.studentAccounts, serverSessionAccount)
        saveState(
            state.copy(
                studentAccounts = nextAccounts,
                session = LocalAuthSession(role = ROLE_STUDENT, accountId = serverSessionAccount.id),
            ),
        )
        return serverSessionAccount
    }

    /**
     * A blank name keeps the old one, but email and phone are always overwritten, even with blank
     * values. An unknown account id leaves the list unchanged, yet the state is still rewritten.
     */
    fun updateTeacherProfile(accountId: String, name: String, email: String, phone: String) {
        val state = loadState()
        val trimmedName = name.trim()
        val trimmedEmail = email.trim()
        val trimmedPhone = phone.trim()
        val nextAccounts = state.teacherAccounts.map { account ->
            if (account.id != accountId) account else account.copy(
                name = trimmedName.ifBlank { account.name },
                email = trimmedEmail,
                phone = trimmedPhone,
            )
        }
        saveState(state.copy(teacherAccounts = nextAccounts))
    }

    fun updateTeacherMembership(accountId: String, membership: TeacherMembership?) {
        val state = loadState()
        val nextAccounts = state.teacherAccounts.map { account ->
            if (account.id != accountId) account else account.copy(teacherMembership = membership)
        }
        saveState(state.copy(teacherAccounts = nextAccounts))
    }

    /**
     * A null or blank student number keeps the existing one; name behaves the same way, while
     * email and phone are overwritten as given.
     */
    fun updateStudentProfile(accountId: String, name: String, email: String, phone: String, studentId: String? = null) {
        val state = loadState()
        val trimmedName = name.trim()
        val trimmedEmail = email.trim()
        val trimmedPhone = phone.trim()
        val trimmedStudentId = studentId?.trim().orEmpty()
        val nextAccounts = state.studentAccounts.map { account ->
            if (account.id != accountId) account else account.copy(
                name = trimmedName.ifBlank { account.name },
                studentId = trimmedStudentId.ifBlank { account.studentId },
                email = trimmedEmail,
                phone = trimmedPhone,
            )
        }
        saveState(state.copy(studentAccounts = nextAccounts))
    }

    fun updateStudentAvatar(accountId: String, avatarUri: String) {
        val state = loadState()
        val nextAccounts = state.studentAccounts.map { account ->
            if (account.id != accountId) account else account.copy(avatarUri = avatarUri.trim())
        }
        saveState(state.copy(studentAccounts = nextAccounts))
    }

    /**
     * The stage is normalised, so an unrecognised value is stored as junior.
     */
    fun updateStudentGrade(accountId: String, gradeLevel: String, schoolStage: String) {
        val state = loadState()
        val nextAccounts = state.studentAccounts.map { account ->
            if (account.id != accountId) account else account.copy(gradeLevel = gradeLevel.trim(), schoolStage = normalizeSchoolStage(schoolStage))
        }
        saveState(state.copy(studentAccounts = nextAccounts))
    }

    fun updateStudentMembership(accountId: String, membership: AuthMembership?) {
        val state = loadState()
        val nextAccounts = state.studentAccounts.map { account ->
            if (account.id != accountId) account else account.copy(membership = membership)
        }
        saveState(state.copy(studentAccounts = nextAccounts))
    }

    /**
     * Only the session is removed; stored accounts, settings and caches stay.
     */
    fun clearSession() {
        val state = loadState()
        saveState(state.copy(session = null))
    }

    fun restoreRosterOcrConfig(): RosterOcrConfig {
        return loadState().rosterOcrConfig
    }

    /**
     * Provider, model and profile are trimmed before storing; other fields of the config are
     * stored as passed.
     */
    fun updateRosterOcrConfig(config: RosterOcrConfig) {
        val state = loadState()
        saveState(
            state.copy(
                rosterOcrConfig = config.copy(
                    provider = config.provider.trim(),
                    model = config.model.trim(),
                    profile = config.profile.trim(),
                ),
            ),
        )
    }

    fun restoreApiBase(): String {
        return loadState().apiBase.trim()
    }

    fun updateApiBase(value: String) {
        val state = loadState()
        saveState(state.copy(apiBase = value.trim()))
    }

    fun restoreLastTeacherClassroomId(teacherId: String): String? {
        val trimmedTeacherId = teacherId.trim()
        if (trimmedTeacherId.isBlank()) return null
        return loadState().lastTeacherClassroomIds[trimmedTeacherId]?.trim()?.takeIf { it.isNotBlank() }
    }

    /**
     * A null or blank classroom id removes the teacher's entry instead of storing an empty value,
     * and a blank teacher id makes the call a no-op.
     */
    fun updateLastTeacherClassroomId(teacherId: String, classroomId: String?) {
        val trimmedTeacherId = teacherId.trim()
        if (trimmedTeacherId.isBlank()) return
        val state = loadState()
        val trimmedClassroomId = classroomId?.trim().orEmpty()
        val nextClassroomIds = if (trimmedClassroomId.isBlank()) {
            state.lastTeacherClassroomIds - trimmedTeacherId
        } else {
            state.lastTeacherClassroomIds + (trimmedTeacherId to trimmedClassroomId)
        }
        saveState(state.copy(lastTeacherClassroomIds = nextClassroomIds))
    }

    fun restoreTeacherWorkspaceCache(teacherId: String): TeacherWorkspaceCache? {
        val trimmedTeacherId = teacherId.trim()
        if (trimmedTeacherId.isBlank()) return null
        return loadState().teacherWorkspaceCaches[trimmedTeacherId]
    }

    /**
     * Each of these cache writers stamps the cache with the current time so readers can judge
     * freshness.
     */
    fun saveTeacherClassroomList(teacherId: String, classrooms: List<ClassroomRecord>) {
        updateTeacherWorkspaceCache(teacherId) { cache ->
            cache.copy(
                cachedAtMillis = System.currentTimeMillis(),
                classroomList = classrooms,
            )
        }
    }

    fun saveTeacherClassroomDetail(teacherId: String, classroom: ClassroomRecord, students: List<StudentProfile>) {
        updateTeacherWorkspaceCache(teacherId) { cache ->
            cache.copy(
                cachedAtMillis = System.currentTimeMillis(),
                selectedClassroom = classroom,
                students = students,
            )
        }
    }

    fun saveTeacherBatchList(teacherId: String, batches: List<BatchRecord>) {
        updateTeacherWorkspaceCache(teacherId) { cache ->
            cache.copy(
                cachedAtMillis = System.currentTimeMillis(),
                batchList = batches,
            )
        }
    }

    fun restoreTeacherBatchDetail(teacherId: String, batchId: String): TeacherBatchDetailCache? {
        val trimmedTeacherId = teacherId.trim()
        val trimmedBatchId = batchId.trim()
        if (trimmedTeacherId.isBlank() || trimmedBatchId.isBlank()) return null
        return loadState().teacherWorkspaceCaches[trimmedTeacherId]?.batchDetails?.get(trimmedBatchId)
    }

    /**
     * Adding a ninth batch detail while eight are stored drops the one with the oldest cache time.
     * Saving an already cached batch again replaces it and refreshes its time, so it is kept.
     */
    fun saveTeacherBatchDetail(
        teacherId: String,
        batch: BatchRecord,
        submissions: List<SubmissionRecord>,
        jobs: List<JobRecord>,
        essays: List<EssayDetail>,
    ) {
        updateTeacherWorkspaceCache(teacherId) { cache ->
            val now = System.currentTimeMillis()
            val detail = TeacherBatchDetailCache(
                cachedAtMillis = now,
                batch = batch,
                submissions = submissions,
                jobs = jobs,
                essays = essays,
            )
            // 只保留最近缓存的若干个批次详情。
            cache.copy(
                cachedAtMillis = now,
                batchDetails = (cache.batchDetails + (batch.id to detail)).entries
                    .sortedByDescending { it.value.cachedAtMillis }
                    .take(MAX_TEACHER_BATCH_DETAIL_CACHE)
                    .associate { it.key to it.value },
            )
        }
    }

    /**
     * Creates an empty cache the first time a teacher is written and passes it to the transform; a
     * blank teacher id writes nothing.
     */
    private fun updateTeacherWorkspaceCache(
        teacherId: String,
        transform: (TeacherWorkspaceCache) -> TeacherWorkspaceCache,
    ) {
        val trimmedTeacherId = teacherId.trim()
        if (trimmedTeacherId.isBlank()) return
        val state = loadState()
        val current = state.teacherWorkspaceCaches[trimmedTeacherId] ?: TeacherWorkspaceCache()
        val updated = transform(current)
        saveState(
            state.copy(
                teacherWorkspaceCaches = state.teacherWorkspaceCaches + (trimmedTeacherId to updated),
            ),
        )
    }

    fun restoreFontSizePreference(): String {
        return loadState().fontSizePreference.trim()
    }

    fun updateFontSizePreference(value: String) {
        val state = loadState()
        saveState(state.copy(fontSizePreference = value.trim()))
    }

    fun restoreFontScale(): Float? {
        return loadState().fontScale
    }

    fun updateFontScale(value: Float) {
        val state = loadState()
        // Clamped to the supported range, so a request for 1.3 is stored as 1.18 and 0.5 as 0.84.
        saveState(state.copy(fontScale = value.coerceIn(0.84f, 1.18f)))
    }

    fun restoreLayoutDensityPreference(): String {
        return loadState().layoutDensityPreference.trim()
    }

    fun updateLayoutDensityPreference(value: String) {
        val state = loadState()
        saveState(state.copy(layoutDensityPreference = value.trim()))
    }

    fun restoreLayoutDensityScale(): Float? {
        return loadState().layoutDensityScale
    }

    fun updateLayoutDensityScale(value: Float) {
        val state = loadState()
        // Clamped the same way, so 1.2 is stored as 1.16.
        saveState(state.copy(layoutDensityScale = value.coerceIn(0.86f, 1.16f)))
    }

    /**
     * A blank or null student id returns every attempt. Results are ordered newest first by
     * createdAt, with ties broken by descending id.
     */
    fun restorePracticeAttempts(studentId: String? = null): List<LocalPracticeAttempt> {
        val trimmedStudentId = studentId?.trim().orEmpty()
        return loadState().practiceAttempts
            .filter { attempt ->
                trimmedStudentId.isBlank() || attempt.studentId.equals(trimmedStudentId, ignoreCase = true)
            }
            .sortedWith(compareByDescending<LocalPracticeAttempt> { it.createdAt }.thenByDescending { it.id })
    }

    fun addPracticeAttempt(attempt: LocalPracticeAttempt) {
        val state = loadState()
        // Placing the new attempt first and removing any older copy with the same id means the
        // later take keeps the most recently added attempts, whatever their createdAt values.
        val nextAttempts = listOf(attempt) + state.practiceAttempts.filterNot { it.id == attempt.id }
        saveState(state.copy(practiceAttempts = nextAttempts.take(MAX_LOCAL_PRACTICE_ATTEMPTS)))
    }

    /**
     * The entry is returned only when its age lies between zero and maxAgeMillis inclusive. For an
     * entry cached 1000 ms ago with a limit of 500 the result is null, and a negative age from a
     * clock moved backwards also gives null.
     */
    fun restorePracticePromptCache(key: String, maxAgeMillis: Long): PracticePromptListResponse? {
        val entry = loadState().practicePromptCache[key] ?: return null
        val ageMillis = System.currentTimeMillis() - entry.cachedAtMillis
        return entry.response.takeIf { ageMillis in 0..maxAgeMillis }
    }

    fun savePracticePromptCache(key: String, response: PracticePromptListResponse) {
        val state = loadState()
        val nextCache = state.practicePromptCache + (key to PracticePromptCacheEntry(
            key = key,
            cachedAtMillis = System.currentTimeMillis(),
            response = response,
        ))
        // The entry just written has the current time, so when a thirteenth key is added the entry
        // with the oldest cache time is dropped.
        saveState(
            state.copy(
                practicePromptCache = nextCache.entries
                    .sortedByDescending { it.value.cachedAtMillis }
                    .take(MAX_PRACTICE_PROMPT_CACHE_ENTRIES)
                    .associate { it.key to it.value },
            ),
        )
    }

    /**
     * Runs once per construction. It writes only when nothing was stored or when adding or
     * repairing the seeded accounts changed the loaded state.
     */
    private fun ensureSeeded() {
        val raw = prefs.getString(KEY_STATE, null)
        val loaded = if (raw.isNullOrBlank()) {
            defaultState()
        } else {
            // Stored text that fails to decode is treated like no stored text, falling back to the
            // default state.
            runCatching { json.decodeFromString<LocalAuthState>(raw) }.getOrElse { defaultState() }
        }
        val seeded = ensureSuperAccounts(loaded)
        if (raw.isNullOrBlank() || seeded != loaded) {
            saveState(seeded)
        }
    }

    /**
     * Missing, blank or undecodable stored text is replaced by the default state, which is written
     * back so later calls decode normally.
     */
    private fun loadState(): LocalAuthState {
        val raw = prefs.getString(KEY_STATE, null)
        if (raw.isNullOrBlank()) {
            val seeded = defaultState()
            saveState(seeded)
            return seeded
        }
        return runCatching { json.decodeFromString<LocalAuthState>(raw) }.getOrElse {
            val seeded = defaultState()
            saveState(seeded)
            seeded
        }
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so a
     * loadState right after this call already sees the new state.
     */
    private fun saveState(state: LocalAuthState) {
        prefs.edit()
            .putString(KEY_STATE, json.encodeToString(LocalAuthState.serializer(), state))
            .apply()
    }

    /**
     * Builds the starting state: one demo teacher and two demo students, plus one teacher and one
     * student per seed entry, with no session.
     */
    private fun defaultState(): LocalAuthState {
        val seedTeacher = TeacherLocalAccount(
            id = "teacher-demo-001",
            name = "李老师",
            email = "demo.teacher@school.example",
            phone = "13800000000",
            password = "",
            subject = "english",
            schoolStage = "junior",
        )
        val seedStudents = listOf(
            StudentLocalAccount(
                id = buildStudentAccountId("student-001"),
                name = "刘明",
                studentId = "student-001",
                email = "student001@school.example",
                phone = "13900000001",
                password = "",
                schoolStage = "junior",
            ),
            StudentLocalAccount(
                id = buildStudentAccountId("student-002"),
                name = "周依涵",
                studentId = "student-002",
                email = "student002@school.example",
                phone = "13900000002",
                password = "",
                schoolStage = "senior",
            ),
        )
        return LocalAuthState(
            teacherAccounts = listOf(seedTeacher) + defaultSuperTeacherAccounts(),
            studentAccounts = seedStudents + defaultSuperStudentAccounts(),
            session = null,
        )
    }

    /**
     * Applies the seeds to both account lists, adding any seeded account that is missing and
     * repairing any that already exist.
     */
    private fun ensureSuperAccounts(state: LocalAuthState): LocalAuthState {
        return state.copy(
            teacherAccounts = upsertSuperTeacherAccounts(state.teacherAccounts),
            studentAccounts = upsertSuperStudentAccounts(state.studentAccounts),
        )
    }

    private fun defaultSuperTeacherAccounts(): List<TeacherLocalAccount> {
        return SUPER_ACCOUNT_SEEDS.map(::defaultSuperTeacherAccount)
    }

    private fun defaultSuperStudentAccounts(): List<StudentLocalAccount> {
        return SUPER_ACCOUNT_SEEDS.map(::defaultSuperStudentAccount)
    }

    /**
     * Folds over the seeds in order, so each upsert sees the list already updated by the previous
     * seeds.
     */
    private fun upsertSuperTeacherAccounts(accounts: List<TeacherLocalAccount>): List<TeacherLocalAccount> {
        return SUPER_ACCOUNT_SEEDS.fold(accounts) { nextAccounts, seed ->
            upsertSuperTeacherAccount(nextAccounts, seed)
        }
    }

    private fun upsertSuperStudentAccounts(accounts: List<StudentLocalAccount>): List<StudentLocalAccount> {
        return SUPER_ACCOUNT_SEEDS.fold(accounts) { nextAccounts, seed ->
            upsertSuperStudentAccount(nextAccounts, seed)
        }
    }

    /**
     * An account is matched by its stable id or by a phone equal to the seed's phone. A match has
     * its id, name, phone, password, subject and stage reset from the seed, while its email,
     * membership and other fields are kept. With no match a fresh seeded account is appended.
     */
    private fun upsertSuperTeacherAccount(
        accounts: List<TeacherLocalAccount>,
        seed: LocalSuperAccountSeed,
    ): List<TeacherLocalAccount> {
        val stableId = superTeacherId(seed.phone)
        val existingIndex = accounts.indexOfFirst { it.id == stableId || it.phone.equals(seed.phone, ignoreCase = true) }
        if (existingIndex < 0) return accounts + defaultSuperTeacherAccount(seed)
        val repaired = accounts[existingIndex].copy(
            id = stableId,
            name = seed.teacherName,
            phone = seed.phone,
            password = SUPER_ACCOUNT_PASSWORD,
            subject = seed.subject,
            schoolStage = seed.schoolStage,
        )
        return accounts.toMutableList().also { it[existingIndex] = repaired }
    }

    /**
     * The first account matching by id, or by phone when the new phone is non-blank, is replaced
     * whole; otherwise the account is appended.
     */
    private fun upsertTeacherAccount(
        accounts: List<TeacherLocalAccount>,
        account: TeacherLocalAccount,
    ): List<TeacherLocalAccount> {
        val index = accounts.indexOfFirst {
            it.id == account.id || (account.phone.isNotBlank() && it.phone.equals(account.phone, ignoreCase = true))
        }
        if (index < 0) return accounts + account
        return accounts.toMutableList().also { it[index] = account }
    }

    /**
     * Matches on the stable id, or on a student number or phone equal to the seed's phone, then
     * resets identity, name, password and stage from the seed.
     */
    private fun upsertSuperStudentAccount(
        accounts: List<StudentLocalAccount>,
        seed: LocalSuperAccountSeed,
    ): List<StudentLocalAccount> {
        val stableId = superStudentAccountId(seed.phone)
        val existingIndex = accounts.indexOfFirst {
            it.id == stableId || it.studentId.equals(seed.phone, ignoreCase = true) || it.phone.equals(seed.phone, ignoreCase = true)
        }
        if (existingIndex < 0) return accounts + defaultSuperStudentAccount(seed)
        val repaired = accounts[existingIndex].copy(
            id = stableId,
            name = seed.studentName,
            studentId = seed.phone,
            phone = seed.phone,
            password = SUPER_ACCOUNT_PASSWORD,
            schoolStage = seed.schoolStage,
        )
        return accounts.toMutableList().also { it[existingIndex] = repaired }
    }

    /**
     * The student number is always compared, so an incoming account with the same number as a
     * stored one replaces it even when the ids differ.
     */
    private fun upsertStudentAccount(
        accounts: List<StudentLocalAccount>,
        account: StudentLocalAccount,
    ): List<StudentLocalAccount> {
        val index = accounts.indexOfFirst {
            it.id == account.id ||
                it.studentId.equals(account.studentId, ignoreCase = true) ||
                (account.phone.isNotBlank() && it.phone.equals(account.phone, ignoreCase = true))
        }
        if (index < 0) return accounts + account
        return accounts.toMutableList().also { it[index] = account }
    }

    private fun defaultSuperTeacherAccount(seed: LocalSuperAccountSeed): TeacherLocalAccount {
        return TeacherLocalAccount(
            id = superTeacherId(seed.phone),
            name = seed.teacherName,
            email = "",
            phone = seed.phone,
            password = SUPER_ACCOUNT_PASSWORD,
            subject = seed.subject,
            schoolStage = seed.schoolStage,
        )
    }

    private fun defaultSuperStudentAccount(seed: LocalSuperAccountSeed): StudentLocalAccount {
        return StudentLocalAccount(
            id = superStudentAccountId(seed.phone),
            name = seed.studentName,
            studentId = seed.phone,
            email = "",
            phone = seed.phone,
            password = SUPER_ACCOUNT_PASSWORD,
            schoolStage = seed.schoolStage,
        )
    }

    private fun superTeacherId(phone: String): String = "super-teacher-$phone"

    private fun superStudentAccountId(phone: String): String = "student-super-$phone"

    /**
     * Letters and digits are kept, including non-Latin ones; spaces, hyphens and underscores
     * become single hyphens; anything else is dropped. For example, name T One, identifier 555 and
     * index 2 give t-one-555 followed by -003.
     */
    private fun buildTeacherId(name: String, identifier: String, index: Int): String {
        val raw = "$name-$identifier".lowercase()
        val cleaned = raw
            .mapNotNull { char -> if (char.isLetterOrDigit()) char else if (char == '-' || char == '_' || char == ' ') '-' else null }
            .joinToString("")
            .replace(Regex("-+"), "-")
            .trim('-')
        val base = cleaned.ifBlank { "teacher" }
        return "$base-${(index + 1).toString().padStart(3, '0')}"
    }

    /**
     * For example, a.1 becomes student-a-2e-1, because the period has code point 2e.
     */
    private fun buildStudentAccountId(studentId: String): String {
        // Each other character becomes its hex code point between two "-", so different student numbers keep different ids.
        return "student-" + studentId.trim().lowercase().replace(Regex("[^a-z0-9_]")) { "-" + it.value.codePointAt(0).toString(16) + "-" }
    }

    /** A salted PBKDF2 hash: "pbkdf2:" + salt + ":" + key, both Base64. */
    private fun hashPassword(password: String, salt: ByteArray = ByteArray(16).also { SecureRandom().nextBytes(it) }): String {
        // Derives a 256-bit key using 120,000 iterations of PBKDF2 with HMAC-SHA256 over the salt,
        // which is 16 random bytes by default.
        val key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(PBEKeySpec(password.toCharArray(), salt, 120_000, 256)).encoded
        return "pbkdf2:" + Base64.getEncoder().encodeToString(salt) + ":" + Base64.getEncoder().encodeToString(key)
    }

    /**
     * Stored values that do not split into three parts or lack the pbkdf2 tag never match.
     * Otherwise the password is hashed again with the stored salt, and the full encoded strings
     * are compared with MessageDigest.isEqual.
     */
    private fun passwordMatches(stored: String, password: String): Boolean {
        val parts = stored.split(":")
        if (parts.size != 3 || parts[0] != "pbkdf2") return false
        return MessageDigest.isEqual(hashPassword(password, Base64.getDecoder().decode(parts[1])).toByteArray(), stored.toByteArray())
    }

    /**
     * Matching ignores case and surrounding spaces, so High with a trailing space maps to senior;
     * any unlisted value, including blank, maps to junior.
     */
    private fun normalizeSchoolStage(value: String): String {
        return when (value.trim().lowercase()) {
            "xiaoxue", "primary_school", "primary", "小学", "elementary" -> "primary"
            "gaokao", "senior", "高中", "high" -> "senior"
            else -> "junior"
        }
    }

    /**
     * Requires at least eight characters with one uppercase letter, one lowercase letter and one
     * digit. Abcdefg1 passes, abcdefg1 fails for lack of an uppercase letter, and characters with
     * no case count toward length only.
     */
    private fun isStrongPassword(value: String): Boolean {
        return value.length >= 8 && value.any { it.isUpperCase() } && value.any { it.isLowerCase() } && value.any { it.isDigit() }
    }
}
