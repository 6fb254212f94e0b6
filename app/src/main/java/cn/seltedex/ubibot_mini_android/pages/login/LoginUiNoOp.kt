/*
 * A callback that does nothing; the web-view login sheets pass it.
 */
package cn.seltedex.ubibot_mini_android.pages.login

object LoginUiNoOp : () -> Unit {
    override fun invoke() {
    }
}
