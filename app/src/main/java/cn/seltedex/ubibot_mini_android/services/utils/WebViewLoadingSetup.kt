/*
 * Prepares a WebView with a placeholder page, then enables JavaScript and DOM storage.
 */
package cn.seltedex.ubibot_mini_android.services.utils

import android.util.Base64
import android.webkit.WebView

object WebViewLoadingSetup: (WebView) -> Unit {
    override fun invoke(webView: WebView) {
        // The placeholder HTML is base64-encoded to match the encoding argument given to loadData.
        webView.loadData(
            Base64.encodeToString(
                "<html><body>Loading...</body></html>".toByteArray(),
                Base64.NO_PADDING
            ), "text/html", "base64"
        )

        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
    }

}
