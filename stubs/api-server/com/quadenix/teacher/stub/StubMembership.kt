/*
 * Student membership and the app update.
 *
 * Products are a fixed list. Redeem codes are always refused: the server knows none. Orders are
 * created unpaid ("created") with an Alipay-style orderString that the PayTask stand-in answers
 * unpaid; sync returns the order as it is. Only when a test has set an order's status to "paid"
 * does sync fulfil it (points, member days) and mark it "fulfilled".
 *
 * The update check compares the app's versionCode with latestVersionCode/latestVersionName on the
 * server (by default the app's own version, so "current"); a newer one comes with a small APK.
 */
package com.quadenix.teacher.stub

import com.quadenix.teacher.data.AppUpdateApk
import com.quadenix.teacher.data.AppUpdateResponse
import com.quadenix.teacher.data.AuthMembership
import com.quadenix.teacher.data.PaymentOrder
import com.quadenix.teacher.data.PaymentOrderCreateRequest
import com.quadenix.teacher.data.PaymentOrderCreateResponse
import com.quadenix.teacher.data.PaymentOrderStatusResponse
import com.quadenix.teacher.data.PaymentProduct
import com.quadenix.teacher.data.StudentMembershipProductsResponse
import com.quadenix.teacher.data.StudentMembershipRedeemRequest
import java.io.ByteArrayOutputStream
import java.net.URLEncoder
import java.time.Instant
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

internal val Products = listOf(
    PaymentProduct("points-30", "30 学习点", "随用随买", "可用于 15～30 次自练批改。", null, 990, "¥9.90", learningPoints = 30),
    PaymentProduct("member-30", "月度会员", "30 天会员 + 60 学习点", "会员期内可自练批改和导出报告。", "推荐", 2900, "¥29.00", learningPoints = 60, memberDays = 30),
    PaymentProduct("member-365", "年度会员", "365 天会员 + 800 学习点", "全年自练批改、成长档案和导出报告。", "超值", 19900, "¥199.00", learningPoints = 800, memberDays = 365),
)

private const val ApkMimeType = "application/vnd.android.package-archive"

internal fun StubApiServer.membershipRoutes() {
    route("GET", "/api/student-membership/products") { reply(StudentMembershipProductsResponse(status = "ok", items = Products)) }
    route("POST", "/api/student-membership/redeem") { call ->
        val request = call.read<StudentMembershipRedeemRequest>()
        if (request.code.isBlank()) throw ApiError(400, "请输入兑换码。")
        throw ApiError(400, "兑换码无效或已被使用。")
    }
    route("POST", "/api/student-membership/orders") { call -> reply(createOrder(call.read())) }
    route("POST", "/api/student-membership/orders/{orderId}/sync") { call ->
        val index = orders.indexOfFirst { it.id == call.param("orderId") }
        if (index < 0) throw ApiError(404, "订单不存在。")
        val stored = accounts.firstOrNull { it.account.id == orders[index].accountId }
        if (orders[index].status == "paid" && orders[index].fulfilledAt == null && stored != null) {
            val order = orders[index]
            val time = now()
            val current = withCurrentMembership(stored.account).membership ?: AuthMembership()
            val memberEnd = if (order.memberDays > 0) {
                val from = if (current.memberActive) Instant.parse(current.memberEndsAt).toEpochMilli() else System.currentTimeMillis()
                iso(from + order.memberDays * 86_400_000L)
            } else current.memberEndsAt
            stored.account = stored.account.copy(
                membership = current.copy(
                    plan = if (order.memberDays > 0 || current.memberActive) "member" else current.plan,
                    learningPoints = current.learningPoints + order.learningPoints,
                    memberStartedAt = if (order.memberDays > 0 && !current.memberActive) time else current.memberStartedAt,
                    memberEndsAt = memberEnd,
                    memberActive = current.memberActive || order.memberDays > 0,
                    paidOrderIds = current.paidOrderIds + order.id,
                    updatedAt = time,
                ),
                updatedAt = time,
            )
            orders[index] = order.copy(status = "fulfilled", paidAt = order.paidAt ?: time, fulfilledAt = time, updatedAt = time)
        }
        val account = stored?.account?.let { withCurrentMembership(it) }
        reply(PaymentOrderStatusResponse(
            status = "ok", order = orders[index], account = account, membership = account?.membership,
            message = when (orders[index].status) { "fulfilled" -> "支付成功，权益已到账。"; "created", "paying" -> "订单尚未支付。"; else -> "订单状态：${orders[index].status}" },
        ))
    }
    route("GET", "/api/app-update/android") { call ->
        val versionCode = call.query("versionCode")?.toIntOrNull() ?: throw ApiError(400, "缺少有效的 versionCode。")
        val available = latestVersionCode > versionCode
        reply(AppUpdateResponse(
            status = "ok", packageName = "com.quadenix.teacher", channel = call.query("channel") ?: "internal",
            currentVersionCode = versionCode, latestVersionCode = latestVersionCode, latestVersionName = latestVersionName,
            minSupportedVersionCode = 1, updateAvailable = available, forceUpdate = false,
            releaseNotes = if (available) "版本 $latestVersionName：问题修复与体验优化。" else "",
            publishedAt = if (available) now() else null,
            apk = if (available) apkFile().let { AppUpdateApk(it.fileName, it.url, ApkMimeType) } else null,
            message = if (available) "发现新版本 $latestVersionName。" else "当前已是最新版本。",
        ))
    }
}

private fun StubApiServer.createOrder(request: PaymentOrderCreateRequest): PaymentOrderCreateResponse {
    val account = accounts.map { it.account }.firstOrNull { it.id == request.accountId && it.role == "student" }
        ?: throw ApiError(404, "学生账号不存在，请重新登录。")
    if (request.studentId.isNotBlank() && request.studentId != account.studentId && request.studentId != account.id) throw ApiError(400, "学生信息与账号不一致。")
    val product = Products.firstOrNull { it.id == request.productId } ?: throw ApiError(404, "商品不存在。")
    if (request.paymentProvider != "alipay") throw ApiError(400, "暂不支持这种支付方式。")
    val time = now()
    val order = PaymentOrder(
        id = newId("order"), outTradeNo = "QNX" + time.filter { it.isDigit() } + orders.size, accountId = account.id,
        studentId = account.studentId ?: account.id, productId = product.id, productTitle = product.title, status = "created",
        amountCents = product.priceCents, amountLabel = product.priceLabel, learningPoints = product.learningPoints,
        memberDays = product.memberDays, createdAt = time, updatedAt = time,
    )
    orders += order
    val orderString = listOf(
        "app_id" to "stub-app", "method" to "alipay.trade.app.pay", "charset" to "utf-8", "out_trade_no" to order.outTradeNo,
        "total_amount" to "%.2f".format(product.priceCents / 100.0), "subject" to product.title, "sign_type" to "RSA2", "sign" to "stub-unsigned",
    ).joinToString("&") { (k, v) -> "$k=${URLEncoder.encode(v, Charsets.UTF_8)}" }
    return PaymentOrderCreateResponse(status = "ok", message = "订单已创建，等待支付。", order = order, orderString = orderString)
}

/** A small APK-shaped zip for the latest version, stored once per version. */
private fun StubApiServer.apkFile(): StoredFile {
    val name = "essay-review-teacher-$latestVersionName.apk"
    files.values.firstOrNull { it.fileName == name }?.let { return it }
    val bytes = ByteArrayOutputStream().also { out ->
        ZipOutputStream(out).use { zip ->
            zip.putNextEntry(ZipEntry("README.txt"))
            zip.write("Stand-in package for version $latestVersionName ($latestVersionCode).\n".toByteArray())
            zip.closeEntry()
        }
    }.toByteArray()
    return storeFile(name, ApkMimeType, bytes)
}
