/*
 * Stateless singleton function that returns its Int argument unchanged.
 */
package cn.seltedex.ubibot_mini_android.pages

internal object IntIdentityFirst : (Int) -> Int {
    override fun invoke(value: Int): Int {
        return value
    }

}
