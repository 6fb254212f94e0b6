/*
 * Holds a composable lambda that renders the localized agree-button label, stored once in an
 * object instead of being recreated.
 */
package cn.seltedex.ubibot_mini_android

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import cn.seltedex.ubibot_mini_android.R

object ComposableSingletonsTermsActivityKt {
    /**
     * The RowScope receiver lets it fill a Row-based content slot, such as a button's.
     */
    internal val agreeButtonLabel: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(id = R.string.termsAndPrivacy_btn_agree))
    }
}
