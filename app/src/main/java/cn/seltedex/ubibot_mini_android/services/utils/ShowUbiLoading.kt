/*
 * Passes the given UbiLoading to UbiApp.loading.show, suspending until it returns.
 */
package cn.seltedex.ubibot_mini_android.services.utils

import cn.seltedex.ubibot_mini_android.UbiApp
import cn.seltedex.ubibot_mini_android.base.UbiLoading

suspend fun showUbiLoading(loading: UbiLoading) {
    UbiApp.loading.show(loading)
}
