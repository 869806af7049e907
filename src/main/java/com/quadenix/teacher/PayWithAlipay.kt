/*
 * Passes the launch's order string to the Alipay SDK's PayTask and returns the SDK's result map
 * unchanged.
 */
package com.quadenix.teacher

import androidx.activity.ComponentActivity

import com.alipay.sdk.app.PayTask
import com.quadenix.teacher.ui.AlipayPaymentLaunch

internal fun payWithAlipay(
    activity: ComponentActivity,
    launch: AlipayPaymentLaunch,
): Map<String, String> {
    // The payV2 call blocks until payment ends, so call this function off the main thread.
    val payTask = PayTask(activity)
    return payTask.payV2(launch.orderString, true)
}
