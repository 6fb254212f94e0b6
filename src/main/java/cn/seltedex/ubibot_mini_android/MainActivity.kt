package cn.seltedex.ubibot_mini_android

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview

import cn.seltedex.ubibot_mini_android.pages.main.MainUi

/**
 * Used only for the IDE preview. It renders MainUi on a plain background.
 */
@Preview(showBackground = true)
@Composable
internal fun DefaultPreview() {

    MainUi()
}
