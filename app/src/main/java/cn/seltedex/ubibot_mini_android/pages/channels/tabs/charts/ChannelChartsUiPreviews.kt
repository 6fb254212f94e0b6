/*
 * Supplies a design-time preview that renders ChannelChartsUi at full size on the theme's
 * background surface, using a mock channel.
 */
package cn.seltedex.ubibot_mini_android.pages.channels.tabs.charts

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import cn.seltedex.ubibot_mini_android.domains.MockOne
import cn.seltedex.ubibot_mini_android.domains.UbiChannel

object ChannelChartsUiPreviews {
    @Preview
    @Composable
    fun Preview1 () {
        val previewChannel = UbiChannel.Companion.MockOne()
        Surface(color = MaterialTheme.colors.background) {
            // The empty channelUpdatedAction means any update the chart UI reports is dropped in
            // the preview.
            ChannelChartsUi(
                modifier = Modifier.fillMaxSize(),
                channel = previewChannel,
                channelUpdatedAction = {}
            )
        }
    }
}
