/*
 * Shows a channel list screen whose rows come from the view model's uiState and are drawn inside a
 * pull-to-refresh box. ChannelsListUi builds the scaffold, asks the view model to reload on every
 * resume and hands the channels to ChannelsList. ChannelsList picks a loading placeholder, an
 * empty placeholder or a lazy list of rows. Row taps go out through onNavigateChannel, and a pull
 * calls the view model's loadDataSync.
 */
package cn.seltedex.ubibot_mini_android.pages.channels

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Divider
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.tooling.preview.Devices
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.viewmodel.compose.viewModel

import cn.seltedex.ubibot_mini_android.base.UbiTags
import cn.seltedex.ubibot_mini_android.components.placeholder.UbiEmptyDataPlaceHolder
import cn.seltedex.ubibot_mini_android.components.placeholder.UbiLoadingPlaceHolder
import cn.seltedex.ubibot_mini_android.domains.UbiChannel
import cn.seltedex.ubibot_mini_android.pages.PageHelper
import cn.seltedex.ubibot_mini_android.ui.theme.UbiAppStyle
import cn.seltedex.ubibot_mini_android.ui.theme.UbiBotConnectTheme

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun ChannelsListUi(
  modifier: Modifier = Modifier,
  model: ChannelsListUiViewModel = viewModel(),
  onNavigateChannel: (UbiChannel) -> Unit = {},
) {
  val scaffoldState = rememberScaffoldState()
  // Collecting the state flow makes the screen recompose each time the view model emits a new
  // state, so the list below always shows the latest channels.
  val uiState by model.uiState.collectAsState()

  Scaffold(
    scaffoldState = scaffoldState,
    modifier = modifier
      .testTag(UbiTags.ChannelsListUi)
      .fillMaxSize(),
    topBar = ComposableSingletonsChannelsListUiKt.topBar,
  ) { innerPaddings ->
    Column(
      modifier = Modifier
        .padding(innerPaddings)
    ) {
      // Reloads on every ON_RESUME, including the first one, so coming back to this screen asks
      // the view model to reload. Other lifecycle events do nothing.
      PageHelper.BuildLifecycleHandler { _, event ->
        when (event) {
          Lifecycle.Event.ON_RESUME -> {
            model.reload()
          }
          else -> {}
        }
      }
      // Pull-to-refresh is wired to loadDataSync, a suspend function, while resume uses reload.
      // The refresh box can await the call.
      ChannelsList(
        modifier = Modifier.fillMaxSize(),
        list = uiState.channels,
        onNavigateChannel = onNavigateChannel,
        onRefresh = model::loadDataSync)
    }
  }
}


@OptIn(ExperimentalMaterialApi::class)
@Composable
fun ChannelsList(
  modifier: Modifier = Modifier,
  list: List<UbiChannel>?,
  onNavigateChannel: (UbiChannel) -> Unit,
  onRefresh: suspend () -> Unit,
){
  PageHelper.BuildPullRefreshBox(
    modifier = modifier,
    onRefresh = onRefresh,
    content = {
      when {
        // A null list is shown as still loading. An empty list is shown as no data, so the two
        // cases must stay distinct.
        list == null -> UbiLoadingPlaceHolder()
        list.isEmpty() -> UbiEmptyDataPlaceHolder()
        else -> {
          // The remembered scroll state lives only in this branch. If the list becomes null or
          // empty, the scroll position is dropped.
          val state = rememberLazyListState()
          LazyColumn(
            modifier = Modifier.fillMaxSize(),
            state = state,
            content = {
              items(items = list) { channel ->
                ChannelsListRowUi(Modifier, channel = channel, onNavigateChannel = onNavigateChannel)
                // A divider follows every row, the last one too. It starts 64dp in from the left
                // edge.
                Divider(
                  startIndent = 64.dp,
                  thickness = 1.dp,
                  color = UbiAppStyle.styleSheet.primaryBorderColor,
                )
              }
            },
          )
        }
      }
    }
  )
}

@Composable
@Preview(device = Devices.PIXEL_4, showBackground = true, showSystemUi = true)
fun ChannelsListUiPreview() {
  UbiBotConnectTheme {

  }
}
