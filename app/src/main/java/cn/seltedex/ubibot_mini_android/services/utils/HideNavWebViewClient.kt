/*
 * Hides page chrome in loaded web content by injecting a style rule once a page's content becomes
 * visible.
 */
package cn.seltedex.ubibot_mini_android.services.utils

import android.webkit.WebView

import com.google.accompanist.web.AccompanistWebViewClient

class HideNavWebViewClient : AccompanistWebViewClient() {
    override fun onPageCommitVisible(view: WebView?, url: String?) {
        // super runs first to keep the base client's handling, and a null view skips the
        // injection.
        super.onPageCommitVisible(view, url)
        // Hide the page's navigation, footer and launcher elements
        view?.evaluateJavascript("var style = document.createElement('style'); style.innerHTML = '.topnav, .navbar, .footed, #launcher { display: none !important; }'; document.head.appendChild(style);", null)
    }
}
