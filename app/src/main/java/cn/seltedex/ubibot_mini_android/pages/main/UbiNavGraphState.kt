/*
 * Holds the nav graph view model's state, a single string field.
 */
package cn.seltedex.ubibot_mini_android.pages.main

data class UbiNavGraphState(
    val foo: String
)
