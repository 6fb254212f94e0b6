/*
 * Shows a channel's feed chart. A coroutine keyed on the channel asks the view model to set itself
 * up, while the layout reads the view model's state. It shows a loading text until both channel
 * and feeds are present, then a full-size line chart. In layout preview, mock values take the
 * place of that state.
 */
package cn.seltedex.ubibot_mini_android.pages.channels.tabs.charts

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.tooling.preview.Preview
import androidx.lifecycle.viewmodel.compose.viewModel

import cn.seltedex.ubibot_mini_android.components.charts.MockOne
import cn.seltedex.ubibot_mini_android.components.charts.UbiChannelFeeds
import cn.seltedex.ubibot_mini_android.components.charts.UbiSystemLineChartView
import cn.seltedex.ubibot_mini_android.domains.MockOne
import cn.seltedex.ubibot_mini_android.domains.UbiChannel
import cn.seltedex.ubibot_mini_android.ui.theme.UbiBotConnectTheme

@Preview(showBackground = true)
@Composable
fun ChannelChartsUiPreview() {
    UbiBotConnectTheme {

    }
}

@Composable
fun ChannelChartsUi(
    modifier: Modifier = Modifier,
    channel: UbiChannel,
    model: ChannelChartsUiViewModel = viewModel(),
    channelUpdatedAction: suspend () -> Unit
) {
    val state = model.uiState()
    val scaffoldState = rememberScaffoldState()

    // Keyed on channel, so setup runs on first composition and runs again whenever a different
    // channel is passed, cancelling the earlier run; recomposing with an equal channel does not
    // repeat it.
    LaunchedEffect(channel) {
        model.setupWithChannel(channel)
    }

    // The scaffold's inner padding goes onto the column so the content does not sit under any
    // scaffold bars.
    Scaffold(scaffoldState = scaffoldState) { innerPaddings ->
        Column(
            modifier = modifier.padding(innerPaddings),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // In the layout preview, mock data stands in for the loaded state
            val ch = if (LocalInspectionMode.current) {
                UbiChannel.MockOne()
            } else {
                state.value.channel
            }
            val feeds = if (LocalInspectionMode.current) {
                UbiChannelFeeds.MockOne()
            } else {
                state.value.feeds
            }

            // Both values must be non-null: for example, once the channel is set but feeds are
            // still null, the loading text stays. ch is used only for this check.
            if (ch == null || feeds == null) {
                Text(text = "Loading...")
            } else {
                // The chart gets only the feeds and fills all the space the column offers.
                UbiSystemLineChartView(
                    modifier = Modifier.fillMaxSize(),
                    channelFeeds = feeds
                )
            }
        }
    }
}
