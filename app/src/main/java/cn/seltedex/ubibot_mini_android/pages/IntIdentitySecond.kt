/*
 * A separate singleton that also returns its Int argument unchanged.
 */
package cn.seltedex.ubibot_mini_android.pages

internal object IntIdentitySecond : (Int) -> Int {
    override fun invoke(value: Int): Int {
        return value
    }

}
