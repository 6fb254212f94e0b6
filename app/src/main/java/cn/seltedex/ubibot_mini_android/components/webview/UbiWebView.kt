/*
 * A WebView subclass that adds nothing beyond the platform WebView constructor.
 */
package cn.seltedex.ubibot_mini_android.components.webview

import android.content.Context
import android.webkit.WebView

class UbiWebView(context: Context) : WebView(context)
