/*
 * A function-typed singleton that builds a new UbiWebView on each call for the given context.
 */
package cn.seltedex.ubibot_mini_android.services.utils

import android.content.Context
import android.webkit.WebView

import cn.seltedex.ubibot_mini_android.components.webview.UbiWebView

object UbiWebViewFactory: (Context) -> WebView {
    override fun invoke(context: Context): WebView {
        return UbiWebView(context)
    }

}
