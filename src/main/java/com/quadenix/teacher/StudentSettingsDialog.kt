/*
 * Builds the student settings dialog and its parts: the membership summary, payment products and
 * ordering, nickname and phone editors, the grade picker and the help guides.
 * StudentSettingsDialog switches between the main page and its Display, Update and Help sub-pages
 * through a remembered sub-page key. Separate remembered flags open the editors as dialogs drawn
 * over whichever page is showing. Edits go to MainViewModel methods or to action objects built
 * from it, while the pages read AppUiState for progress flags and messages. copyStudentAvatar
 * keeps a private copy of a picked avatar and removes older copies.
 */
package com.quadenix.teacher

import android.content.Context
import android.net.Uri
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import com.quadenix.teacher.data.AppUpdateResponse
import com.quadenix.teacher.data.PaymentProduct
import com.quadenix.teacher.ui.AppUiState
import com.quadenix.teacher.ui.MainViewModel
import com.quadenix.teacher.ui.paymentOrderMessage
import com.quadenix.teacher.ui.studentMembershipDetail
import com.quadenix.teacher.ui.studentMembershipSummary
import java.io.File

/**
 * Every grade a student can choose, primary to senior; the choice also sets the school stage.
 */
internal val StudentGradeOptions = listOf(
    "一年级", "二年级", "三年级", "四年级", "五年级", "六年级",
    "七年级", "八年级", "九年级", "高一", "高二", "高三",
)

/**
 * Field labels are returned as composable lambdas so they can be passed straight to a text field's
 * label parameter.
 */
internal fun phoneFieldLabel(): @Composable () -> Unit = { Text("新手机号") }

internal fun passwordFieldLabel(): @Composable () -> Unit = { Text("当前密码") }

/**
 * A blank grade shows "未设置"; otherwise the stored grade text shows unchanged.
 */
internal fun gradeSettingLabel(state: AppUiState): String = state.gradeLevel.ifBlank { "未设置" }

/**
 * Copies a picked image into the app's files, so the avatar outlives the picker's grant. Returns
 * the copy's file Uri, or null when the image can't be read.
 */
internal fun copyStudentAvatar(context: Context, source: Uri): String? {
    // mkdirs does nothing when the folder already exists. Each copy gets a millisecond-stamped
    // name, so the returned Uri differs from the previous avatar's.
    val directory = File(context.filesDir, "avatars").apply { mkdirs() }
    val target = File(directory, "avatar-${System.currentTimeMillis()}.jpg")
    // When the resolver gives no stream, null is returned before anything is written, and older
    // copies are kept.
    val input = context.contentResolver.openInputStream(source) ?: return null
    input.use { stream -> target.outputStream().use { stream.copyTo(it) } }
    // Earlier copies are no longer shown anywhere.
    directory.listFiles()?.filter { it != target }?.forEach { it.delete() }
    // The result is a file-scheme Uri string pointing at the new copy inside filesDir.
    return Uri.fromFile(target).toString()
}

@Composable
internal fun StudentMembershipSettingsCard(state: AppUiState) {
    Surface(shape = RoundedCornerShape(layoutDp(16)), color = BrandSurfaceMuted, modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(layoutDp(14)), verticalArrangement = Arrangement.spacedBy(layoutDp(4))) {
            Text("学习会员", color = BrandMuted, style = MaterialTheme.typography.bodySmall)
            Text(studentMembershipSummary(state.studentMembership), color = BrandInk, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            Text(studentMembershipDetail(state.studentMembership), color = BrandMuted, style = MaterialTheme.typography.bodyMedium)
        }
    }
}

@Composable
internal fun StudentPaymentProductsCard(
    state: AppUiState,
    onLoadPaymentProducts: () -> Unit,
    onSelectPaymentProduct: (String) -> Unit,
    onCreatePaymentOrder: (String) -> Unit,
    onSyncPaymentOrder: () -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(layoutDp(8))) {
        // The loading hint and any already-loaded products can show together; the reload button
        // appears only after loading ends with an empty list.
        if (state.isLoadingPaymentProducts) {
            HintSurface("正在加载会员商品 ...")
        }
        state.studentPaymentProducts.forEach { product ->
            PaymentProductRow(product, product.id == state.selectedPaymentProductId) { onSelectPaymentProduct(product.id) }
        }
        if (!state.isLoadingPaymentProducts && state.studentPaymentProducts.isEmpty()) {
            TextButton(onClick = onLoadPaymentProducts) { Text("重新加载商品") }
        }
        val selectedId = state.selectedPaymentProductId
        // Paying needs a selected product, no order being created and no Alipay launch still
        // pending, so a second tap cannot start another order while the first is handed off.
        Button(
            onClick = { selectedId?.let(onCreatePaymentOrder) },
            enabled = selectedId != null && !state.isCreatingPaymentOrder && state.pendingAlipayLaunch == null,
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = BrandPrimary),
        ) {
            Text(if (state.isCreatingPaymentOrder) "正在创建订单" else "支付宝支付")
        }
        // The order block appears only once an order exists, and its refresh button is disabled
        // while a sync runs.
        state.currentPaymentOrder?.let { order ->
            SummaryRow("订单", "${order.productTitle} · ${order.amountLabel}")
            HintSurface(paymentOrderMessage(order))
            OutlinedButton(onClick = onSyncPaymentOrder, enabled = !state.isSyncingPaymentOrder, modifier = Modifier.fillMaxWidth()) {
                PaymentRefreshLabel(state)
            }
        }
        // The order's own state is shown above; the message shows only when it says something else.
        if (state.studentPaymentMessage.isNotBlank() && state.studentPaymentMessage != state.currentPaymentOrder?.let(::paymentOrderMessage)) {
            HintSurface(state.studentPaymentMessage)
        }
    }
}

@Composable
private fun PaymentProductRow(product: PaymentProduct, selected: Boolean, onClick: () -> Unit) {
    // Selection shows as both a tinted background and a primary-coloured border, and the whole row
    // is the click target.
    Surface(
        shape = RoundedCornerShape(layoutDp(14)),
        color = if (selected) BrandSelectedSurface else Color.White,
        border = BorderStroke(layoutDp(1), if (selected) BrandPrimary else BrandSurfaceMuted),
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
    ) {
        Row(modifier = Modifier.padding(layoutDp(12)), verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(layoutDp(2))) {
                // A null badge is dropped, so the line reads either "title" or "title · badge".
                Text(listOfNotNull(product.title, product.badge).joinToString(" · "), color = BrandInk, fontWeight = FontWeight.SemiBold)
                Text(product.subtitle, color = BrandMuted, style = MaterialTheme.typography.bodySmall)
            }
            Text(product.priceLabel, color = BrandPrimary, fontWeight = FontWeight.Bold)
        }
    }
}

/**
 * The student settings, full screen over the workspace: account rows, grade and layout, the
 * membership with redeem and payment, update and help, logout, and the editors the rows open;
 * "Display", "Update" and "Help" open as sub-pages in the same dialog.
 */
@Composable
internal fun StudentSettingsDialog(
    state: AppUiState,
    viewModel: MainViewModel,
    showStudentSettingsDialogState: MutableState<Boolean>,
    onLaunchAppUpdateInstall: () -> Unit,
) {
    // Remembered per MutableState, so the same dismiss action, which hides the whole settings
    // dialog, survives recompositions.
    val onDismiss = remember(showStudentSettingsDialogState) { EssayTeacherHideSettingsDialog(showStudentSettingsDialogState) }
    val showNicknameEditor = rememberStudentShowNicknameEditor()
    val showPhoneEditor = rememberStudentShowPhoneEditor()
    val showPasswordEditor = rememberStudentShowPasswordEditor()
    val showGradeEditor = rememberStudentShowGradeEditor()
    val showPaymentCenter = rememberShowPaymentCenter()
    val settingsSubPage = rememberStudentProfileSubPage()
    // Font and density scales are copied from state only once, so later state changes do not
    // reseed them while the dialog stays composed; these holders are what the Display page
    // receives.
    val fontScale = remember { mutableFloatStateOf(state.fontScale) }
    val layoutDensityScale = remember { mutableFloatStateOf(state.layoutDensityScale) }
    // Sub-pages return to the main page by clearing the key; only the main page's dismiss closes
    // the settings altogether.
    val backToMain = { settingsSubPage.value = null }
    // Any key other than Display, Update or Help, including null, shows the main page.
    when (settingsSubPage.value) {
        "Display" -> DisplaySettingsPage(viewModel, fontScale, layoutDensityScale, backToMain)
        "Update" -> SettingsFullScreenDialog(title = "软件更新", onDismiss = backToMain) {
            val onCheckAppUpdate = remember(viewModel) { CheckAppUpdateAction(viewModel) }
            // With no update info fetched yet, the rows are built from a default
            // AppUpdateResponse().
            SettingsSurface { SettingsSubPageRows(state, state.appUpdateInfo ?: AppUpdateResponse(), onCheckAppUpdate)(this) }
            AppUpdatePanel(state, onCheckAppUpdate, onLaunchAppUpdateInstall)
        }
        "Help" -> SettingsFullScreenDialog(title = "帮助中心", onDismiss = backToMain) {
            StudentHelpGuides.forEach { guide -> HelpGuideCard(guide) }
        }
        else -> SettingsFullScreenDialog(title = "设置", onDismiss = onDismiss) {
            // The settings message appears above the groups only when it is not blank.
            if (state.studentSettingsMessage.isNotBlank()) {
                HintSurface(state.studentSettingsMessage)
            }
            SettingsSurface { StudentProfileSettingsRows(state, showNicknameEditor, showPhoneEditor, showPasswordEditor) }
            SettingsSurface { StudentProfileSettingsGradeAndLayoutGroup(state, showGradeEditor, settingsSubPage) }
            SettingsSurface {
                StudentProfileSettingsContent(
                    state = state,
                    onLoadPaymentProducts = RefreshStudentMembershipProducts(viewModel),
                    onSelectPaymentProduct = viewModel::selectPaymentProduct,
                    onCreatePaymentOrder = viewModel::createStudentPaymentOrder,
                    onSyncPaymentOrder = SyncStudentPaymentOrderAction(viewModel),
                    onRedeemCodeChange = viewModel::updateStudentRedeemCode,
                    onRedeemCodeSubmit = viewModel::redeemStudentMembershipCode,
                    showPaymentCenter = showPaymentCenter,
                )
            }
            SettingsSurface { StudentProfileSettingsAboutGroup(state, state.appUpdateInfo, settingsSubPage) }
            // Logout goes through one action built from both the view model and the dialog flag.
            OutlinedButton(onClick = CloseStudentSettingsAndLogout(viewModel, showStudentSettingsDialogState), modifier = Modifier.fillMaxWidth()) {
                Text("退出登录", color = BrandDangerInk)
            }
        }
    }
    // The editors are drawn after the page switch, so each opens as its own dialog above whichever
    // page is showing.
    if (showPasswordEditor.value) {
        PasswordChangeDialog(state, viewModel) { showPasswordEditor.value = false }
    }
    if (showNicknameEditor.value) {
        StudentNicknameEditor(state, SubmitStudentNicknameAction(viewModel)) { showNicknameEditor.value = false }
    }
    if (showPhoneEditor.value) {
        StudentPhoneEditor(state, SubmitStudentPhoneAction(viewModel)) { showPhoneEditor.value = false }
    }
    if (showGradeEditor.value) {
        // The grade picker's only button is a cancel. A choice is sent through
        // updateStudentGradeLevel, and the trailing lambda given to GradeSettingsContent closes
        // the picker.
        AlertDialog(
            onDismissRequest = { showGradeEditor.value = false },
            confirmButton = { TextButton(onClick = { showGradeEditor.value = false }) { Text("取消") } },
            text = {
                Column {
                    GradeSettingsContent(StudentGradeOptions, state, viewModel::updateStudentGradeLevel) { showGradeEditor.value = false }(this)
                }
            },
        )
    }
}

@Composable
private fun SettingsSurface(content: @Composable ColumnScope.() -> Unit) {
    Surface(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(layoutDp(16)), color = Color.White) {
        // Groups settings rows on a white rounded surface; the content runs in a ColumnScope, so
        // the rows stack.
        Column(content = content)
    }
}

@Composable
private fun StudentNicknameEditor(state: AppUiState, onSubmit: (String) -> Unit, onDismiss: () -> Unit) {
    // The field is seeded once from studentLoginName. Saving submits and closes at once, without
    // waiting for the update to finish.
    val nickname = remember { mutableStateOf(state.studentLoginName) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("修改昵称") },
        text = {
            OutlinedTextField(
                value = nickname.value,
                onValueChange = { nickname.value = it },
                label = { Text("昵称") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
        },
        confirmButton = {
            TextButton(
                onClick = {
                    onSubmit(nickname.value)
                    onDismiss()
                },
                enabled = nickname.value.isNotBlank() && !state.isUpdatingStudentProfile,
            ) { Text("保存") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } },
    )
}

@Composable
private fun StudentPhoneEditor(state: AppUiState, onSubmit: (String, String) -> Unit, onDismiss: () -> Unit) {
    // The phone starts empty. Confirming needs exactly 11 characters, with digits not checked
    // here, plus a non-blank current password, and is disabled while a change is in progress.
    val phone = remember { mutableStateOf("") }
    val password = remember { PasswordStateInitializer() }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("更换绑定手机") },
        text = {
            Column {
                Text("当前手机：${state.studentLoginPhone.ifBlank { "未绑定" }}", color = BrandMuted)
                StudentPhoneSettingsContent(phone, password)
            }
        },
        confirmButton = {
            TextButton(
                onClick = {
                    onSubmit(phone.value, password.value)
                    onDismiss()
                },
                enabled = phone.value.length == 11 && password.value.isNotBlank() && !state.isChangingStudentPhone,
            ) { Text("确认更换") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } },
    )
}

/**
 * The Help sub-page shows these guides in list order, and each section pairs a heading with its
 * text.
 */
internal val StudentHelpGuides = listOf(
    HelpGuide(
        key = "review",
        title = "AI 点评和随堂练笔",
        summary = "选好题目、拍下作文，提交后就能看到点评。",
        sections = listOf(
            "选择题目" to "在「随堂练笔」按分类挑选题目；也可以在「AI 点评」输入题目或拍照上传题目，生成自己的题目。",
            "提交作文" to "拍照或从相册选择作文图片，可以写上备注，提交后等待点评完成。",
        ),
    ),
    HelpGuide(
        key = "history",
        title = "我的作文和成长",
        summary = "班级作业和自我提升的记录都能回看，成长页汇总你的进步。",
        sections = listOf(
            "查看记录" to "在「我的作文」切换班级作业或自我提升，打开一篇即可查看点评详情并导出 PDF 或 Word。",
            "成长练习" to "在「成长」查看分数走势和薄弱点，按重点上传练习作文获得针对性反馈。",
        ),
    ),
    HelpGuide(
        key = "account",
        title = "账号和会员",
        summary = "昵称、手机、密码、年级和显示都在「设置」里调整。",
        sections = listOf(
            "修改密码" to "输入当前密码和新密码，获取短信验证码后确认修改。",
            "学习会员" to "在「设置」查看剩余点数，输入升级码兑换，或购买会员并用支付宝支付。",
            "软件更新" to "在「软件更新」检查新版本，下载后在系统安装界面确认安装。",
        ),
    ),
)
