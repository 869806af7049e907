/*
 * Checks membership rules that need no server. These are the order-status and membership texts
 * from the UI helpers, plus the view model's checks on a phone change. The server rule is built
 * with `running = false` because every case is decided before any request is made.
 */
package com.quadenix.teacher

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.quadenix.teacher.data.AuthMembership
import com.quadenix.teacher.data.LocalAuthStore
import com.quadenix.teacher.data.PaymentOrder
import com.quadenix.teacher.data.StudentLocalAccount
import com.quadenix.teacher.ui.MainViewModel
import com.quadenix.teacher.ui.paymentOrderMessage
import com.quadenix.teacher.ui.studentMembershipDetail
import com.quadenix.teacher.ui.studentMembershipSummary
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StudentMembershipRulesTest {
    @get:Rule val server = StubServerRule(running = false)

    /**
     * Builds an order where only `status` and `failureReason` vary. The ids and times are fixed
     * because the message functions are tested on status alone.
     */
    private fun order(status: String, failureReason: String? = null) = PaymentOrder(
        id = "o1", outTradeNo = "QNX1", accountId = "a", studentId = "s", productId = "p", productTitle = "t",
        status = status, failureReason = failureReason, createdAt = "2026-01-01T00:00:00Z", updatedAt = "2026-01-01T00:00:00Z",
    )

    @Test
    fun orderStatusMessages() {
        assertEquals("暂无支付订单。", paymentOrderMessage(null))
        assertEquals("订单等待支付确认。", paymentOrderMessage(order("created")))
        assertEquals("订单等待支付确认。", paymentOrderMessage(order("paying")))
        assertEquals("支付已到账，权益正在发放。", paymentOrderMessage(order("paid")))
        assertEquals("支付成功，会员权益已发放。", paymentOrderMessage(order("fulfilled")))
        // A failed order with a reason shows the reason itself. Without a reason it falls back to
        // the generic failure text on the next line.
        assertEquals("余额不足", paymentOrderMessage(order("failed", "余额不足")))
        assertEquals("订单支付失败。", paymentOrderMessage(order("failed")))
        assertEquals("订单已关闭。", paymentOrderMessage(order("closed")))
    }

    @Test
    fun membershipTextsPreferAnActiveMembershipOverTheTrial() {
        // With no membership at all, both texts fall back to the basic plan and the sign-up offer.
        assertEquals("基础版", studentMembershipSummary(null))
        assertEquals("注册学生账号后赠送 10 个文点和 2 周试用期。", studentMembershipDetail(null))
        val trial = AuthMembership(learningPoints = 10, trialActive = true, trialEndsAt = "2026-02-01T08:00:00Z")
        assertEquals("剩余 10 点 · 试用期至 2026-02-01", studentMembershipDetail(trial))
        // Starts from the trial and adds an active membership. The detail then shows the member
        // end date instead of the trial date.
        val member = trial.copy(learningPoints = 70, memberActive = true, memberEndsAt = "2026-03-03T08:00:00Z")
        assertEquals("剩余 70 点 · 会员有效至 2026-03-03", studentMembershipDetail(member))
        // An active membership with an empty end date and the default points reads as ended, with
        // 0 points left.
        assertEquals("剩余 0 点 · 会员权益已结束", studentMembershipDetail(AuthMembership(memberActive = true, memberEndsAt = "")))
    }

    @Test
    fun phoneChangeRulesAreCheckedBeforeAnyRequest() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // Clears the stored auth preferences, so the view model restores only the session saved on
        // the next line.
        context.getSharedPreferences("essay_review_auth", Context.MODE_PRIVATE).edit().clear().commit()
        LocalAuthStore(context).saveStudentServerSession(
            StudentLocalAccount(id = "student-1", name = "李同学", studentId = "S1001", phone = "13900002222", password = ""),
        )
        // The view model comes from the factory over the store, so it restores the student whose
        // phone is 13900002222.
        val viewModel = MainViewModel.factory(LocalAuthStore(context)).create(MainViewModel::class.java)
        fun messageFor(phone: String, password: String): String {
            viewModel.submitStudentPhoneChange(phone, password)
            // The change must be refused before it starts. The flag never turns on, and the result
            // is read from the settings message.
            assertFalse(viewModel.state.isChangingStudentPhone)
            return viewModel.state.studentSettingsMessage
        }
        assertEquals("请输入 11 位手机号。", messageFor("1390000", "Passw0rdA"))
        // The number has 11 digits but is still refused, so the check covers more than the length.
        assertEquals("请输入 11 位手机号。", messageFor("12900003333", "Passw0rdA"))
        assertEquals("新手机号与当前手机号相同。", messageFor("13900002222", "Passw0rdA"))
        // A password of only a space counts as missing.
        assertEquals("请输入当前密码。", messageFor("13900003333", " "))
    }
}
