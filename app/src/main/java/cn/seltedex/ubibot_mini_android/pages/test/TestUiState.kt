/*
 * Immutable state snapshot for the test page, holding one text field.
 */
package cn.seltedex.ubibot_mini_android.pages.test

data class TestUiState(
  val foo: String = ""
)
