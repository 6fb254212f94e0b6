/*
 * Opens the privacy policy in whatever app handles a view intent, choosing between two pages by
 * the isZhCn flag.
 */
package cn.seltedex.ubibot_mini_android

import android.content.Context
import android.content.Intent
import android.net.Uri

class OpenPrivacyAction(
    private val isZhCn: Boolean,
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        // The flag is fixed when the action is built, so a later language change does not alter
        // which page opens.
        if(isZhCn) {
            context.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor-cn.example/privacy/"))
            )
        } else {
            context.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/privacy/"))
            )
        }
    }

}
