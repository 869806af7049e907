// Stand-in for the Alipay SDK's PayTask (a billing service that can't be had here), compiled into
// the app in its place. It opens no cashier and takes no money: every payment comes back unpaid
// (resultStatus 6001, cancelled), so an order stays unpaid until the server says otherwise.
package com.alipay.sdk.app

import android.app.Activity

class PayTask(private val activity: Activity) {
    fun payV2(orderInfo: String, isShowPayLoading: Boolean): Map<String, String> = mapOf(
        "resultStatus" to "6001",
        "result" to "",
        "memo" to "支付未完成（无支付服务）",
    )
}
