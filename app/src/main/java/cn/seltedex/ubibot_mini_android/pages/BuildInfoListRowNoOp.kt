/*
 * A singleton () -> Unit whose invoke does nothing: an empty callback.
 */
package cn.seltedex.ubibot_mini_android.pages

private object BuildInfoListRowNoOp : () -> Unit {
    override fun invoke() {}
}
