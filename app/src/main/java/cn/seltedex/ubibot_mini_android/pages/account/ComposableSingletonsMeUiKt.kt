/*
 * Keeps the account screen's composable lambdas as single shared values, so callers pass the same
 * instances as content each time. meUiOnSurface nests meUi inside a themed Surface.
 */
package cn.seltedex.ubibot_mini_android.pages.account

import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import cn.seltedex.ubibot_mini_android.R
import cn.seltedex.ubibot_mini_android.pages.PageHelper
import cn.seltedex.ubibot_mini_android.services.UbiAppInfoService

internal object ComposableSingletonsMeUiKt {
    /**
     * Builds one info row labelled with the localized version text and showing the app's display
     * version.
     */
    internal val versionRow: @Composable () -> Unit = {
        PageHelper.BuildInfoListRow(stringResource(R.string.meUi_label_version), UbiAppInfoService.displayVersion)
    }
    internal val meUi: @Composable () -> Unit = {
        MeUi()
    }

    /**
     * Shows the account screen on the theme's background colour, reusing meUi as its content.
     */
    internal val meUiOnSurface: @Composable () -> Unit = {
        Surface(content = meUi, color = MaterialTheme.colors.background)
    }

}
